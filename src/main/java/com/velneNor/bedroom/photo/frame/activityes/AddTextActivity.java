/*
 * Collects one piece of text and hands it back to the activity that started this one. Nothing is
 * returned until the user taps done with non-blank input.
 */
package com.velneNor.bedroom.photo.frame.activityes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velneNor.bedroom.photo.frame.R;

/**
 * Asks for a text; done returns it as the "text" extra with RESULT_OK.
 */
public class AddTextActivity extends AppCompatActivity {
    EditText textInput;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        textInput = (EditText) findViewById(R.id.addTextInput);
        doneButton = (Button) findViewById(R.id.addTextDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                // Whitespace-only input is refused with a toast and the screen stays open;
                // accepted text is returned untrimmed, so "  hi " comes back with its spaces.
                if (text.trim().isEmpty()) {
                    Toast.makeText(AddTextActivity.this, "Please enter text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is set before finish() so the caller receives it.
                setResult(RESULT_OK, new Intent().putExtra("text", text));
                finish();
            }
        });
    }
}
