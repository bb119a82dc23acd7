/*
 * Shows a tip layout that closes when the user taps either its close icon or the tip view itself.
 */
package com.brileto.colorphonecallscreen.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brileto.colorphonecallscreen.R;

public class GuideAc extends BaseActivity {
    private ImageView closeButton;
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_tip);
        closeButton = findViewById(R.id.iv_close);
        View tipView = findViewById(R.id.tip_view);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The whole tip view also dismisses the screen, so the user does not have to find the
        // close icon.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds nothing to the superclass, and all view setup lives in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
