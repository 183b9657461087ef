/*
 * Shows a message that fades in, stays, fades out and then closes the activity on its own. The two
 * animations are chained through listeners: the end of the fade-in starts the fade-out, whose 3000
 * ms start offset is how long the message stays fully shown, and the end of the fade-out hides the
 * layout and finishes. Subclasses set messageView's text after calling super.onCreate, because
 * both fields are assigned only there.
 */
package nz.co.selvevan.agent.android.common.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;

public class MessageSuccessActivity extends BaseActivity {

    protected LinearLayout messageLayout;
    protected TextView messageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success);

        messageLayout = findViewById(R.id.layout_message);
        messageView = findViewById(R.id.text_view_message);

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setStartOffset(3000);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started here rather than alongside the fade-in so the 3000 ms offset counts from
                // the moment the message is fully visible.
                messageLayout.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                messageLayout.setVisibility(View.INVISIBLE);

                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        messageLayout.startAnimation(fadeIn);
    }
}
