package com.lansalio.nutritonaladdin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not one of the tests: launches MainActivity against the shop
 * stand-in, then prints what the home screen shows and draws it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopHost {
    @Test
    public void launch() throws Exception {
        start();
        long picturesDue = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > picturesDue);

        System.out.println("---- home screen ----");
        for (TextView text : texts()) {
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- drawn to target/home.png ----");
    }
}
