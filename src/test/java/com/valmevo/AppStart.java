package com.valmevo;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valmevo.ipaykyc.KYCIPayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric (mvn test -Dtest=AppStart): brings up the backend
 * stand-in, opens KYCIPayActivity with the session the login leaves, waits for the profile refresh,
 * prints the form and saves the screen to target/kyc-form.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class AppStart {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        // Stores the user name and token and registers the location service before the activity is
        // built, so the activity finds both when it starts.
        AppHost.loggedInApp();
        KYCIPayActivity activity = Robolectric.buildActivity(KYCIPayActivity.class).setup().get();
        // Waits up to five seconds for the profile refresh to fill the name field; the result is
        // not checked, so the test goes on with whatever is shown.
        AppHost.idleUntil(() -> activity.inputName.length() > 0);
        for (EditText field : new EditText[]{activity.inputNumber, activity.inputpancard, activity.inputaadhaar,
                activity.inputEmail, activity.inputAcount, activity.inputIFSC, activity.inputName,
                activity.inputAddress, activity.inputCity, activity.inputPincode, activity.inputDOB}) {
            System.out.println(activity.getResources().getResourceEntryName(field.getId()) + ": " + field.getText());
        }
        // With no button checked the id is -1, findViewById finds nothing, and an empty gender is
        // printed.
        RadioButton gender = activity.findViewById(activity.radioGender.getCheckedRadioButtonId());
        System.out.println("gender: " + (gender == null ? "" : gender.getText()));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's size
        // as setup() laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/kyc-form.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/kyc-form.png");
    }
}
