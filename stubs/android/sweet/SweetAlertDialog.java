// Stand-in for outside code: sweet.SweetAlertDialog, a thin hand-on to the served SweetAlert
// library (com.github.f0ris.sweetalert:library, package cn.pedant.SweetAlert).
package sweet;

import android.content.Context;

/**
 * SweetAlert's dialog. type: 1 error, 2 success, 3 warning.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {
    public SweetAlertDialog(Context context, int type) {
        super(context, type);
    }
}
