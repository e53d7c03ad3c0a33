/*
 * Finds the launcher activity through the package manager and starts it under Robolectric with
 * native graphics. It then renders the whole window into a bitmap and writes that bitmap as a PNG
 * file.
 */
package com.zalbenor.hittarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the manifest's launcher activity, in landscape. Robolectric is
 * the host here; the screen is saved to target/screens/levels.png. Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolves the activity the manifest marks as MAIN and LAUNCHER within this package;
        // setting its class name makes the intent explicit for the activity that is started.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and native graphics mode makes the
        // drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/levels.png");
        // Creates target/screens if it is missing, since FileOutputStream does not create
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
