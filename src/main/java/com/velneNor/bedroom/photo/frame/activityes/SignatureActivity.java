/*
 * Lets the user sign on top of an image and writes the result back into the same file. The image
 * is shown in a FrameLayout, and a transparent SignView is stacked over it to collect strokes.
 * Saving renders the whole container, image and strokes together, into a bitmap the size of the
 * container. Only a successful write ends the activity with RESULT_OK.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velneNor.bedroom.photo.frame.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a signature over the image of the "img" extra. Save writes image and strokes back to
 * that path and returns RESULT_OK; Close leaves without a result.
 */
public class SignatureActivity extends AppCompatActivity {
    String imagePath;
    FrameLayout container;
    ImageView imageView;
    SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        imagePath = getIntent().getStringExtra("img");
        container = (FrameLayout) findViewById(R.id.signatureContainer);
        imageView = (ImageView) findViewById(R.id.signatureImage);
        if (imagePath != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        // Added after the image view, so it is drawn above it and receives touches first.
        signView = new SignView(this);
        // Filling the container lets strokes land anywhere over the image.
        container.addView(signView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        findViewById(R.id.signatureClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((Button) findViewById(R.id.signatureSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        // The bitmap takes the container's current size, so save only gives a usable result after
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the container draws its children in order: the image first, then the strokes on
        // top.
        container.draw(new Canvas(bitmap));
        // Opening the stream overwrites the original file; try-with-resources closes it whether or
        // not compress succeeds.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
            // On failure no result is set and the activity stays open, so the user can try again
            // or close.
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Transparent layer that records finger strokes as a Path and draws them. */
    static class SignView extends View {
        /**
         * One Path holds every stroke: each ACTION_DOWN starts a new subpath with moveTo, so
         * earlier strokes are kept and redrawn.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Width in pixels; round caps and joins keep fast strokes from showing corners.
            paint.setStrokeWidth(8);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction is compared unmasked, which works for single-finger input; any other
            // action, such as ACTION_UP, adds no point but still redraws.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the ACTION_MOVE events that build the stroke
            // keep arriving.
            return true;
        }
    }
}
