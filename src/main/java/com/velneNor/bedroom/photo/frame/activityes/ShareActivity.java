/*
 * Shows one image file and shares it on request. The path arrives as the "img" extra and is
 * decoded once for display. Sharing turns the file into a content URI through the app's
 * FileProvider and offers a chooser of receiving apps.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velneNor.bedroom.photo.frame.R;

import java.io.File;

/**
 * Shows the image of the "img" extra; the share button sends it as image/png.
 */
public class ShareActivity extends AppCompatActivity {
    String imagePath;
    ImageView imageView;
    Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        imagePath = getIntent().getStringExtra("img");
        imageView = (ImageView) findViewById(R.id.shareImage);
        shareButton = (Button) findViewById(R.id.shareButton);
        if (imagePath != null) {
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                // The authority must match the provider declared for this package, and the file
                // must lie under that provider's configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", new File(imagePath)));
                // Lets the receiving app read the content URI without storage permission of its
                // own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share image"));
            }
        });
    }
}
