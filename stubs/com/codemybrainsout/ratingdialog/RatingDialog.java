// Stand-in for RatingDialog (com.codemybrainsout.ratingdialog): 5 stars; below the threshold a feedback form.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.*;

public class RatingDialog extends Dialog {

  RatingDialog(Context context, final float threshold, final Builder.RatingDialogFormListener listener) {
    super(context);
    int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(pad, pad, pad, pad);
    TextView title = new TextView(context);
    title.setText("How do you like this app?");
    root.addView(title);
    final RatingBar ratingBar = new RatingBar(context);
    ratingBar.setNumStars(5);
    ratingBar.setStepSize(1f);
    root.addView(ratingBar, new LinearLayout.LayoutParams(-2, -2)); // wrap_content: exactly 5 stars
    final LinearLayout form = new LinearLayout(context); // the feedback form, shown for a low rating
    form.setOrientation(LinearLayout.VERTICAL);
    form.setVisibility(View.GONE);
    final EditText feedback = new EditText(context);
    form.addView(feedback);
    Button submit = new Button(context);
    submit.setText("Submit");
    form.addView(submit);
    root.addView(form);
    setContentView(root);

    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (rating <= 0) return;
        if (rating >= threshold) {
          // In this stub a rating at or above the threshold only dismisses, while the library's
          // dialog by default opens the app's Play Store page.
          dismiss();
        } else {
          ratingBar.setVisibility(View.GONE);
          form.setVisibility(View.VISIBLE);
        }
      }
    });
    submit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Submits empty feedback too, whereas the library's dialog refuses an empty form and
        // shakes the text field.
        if (listener != null) listener.onFormSubmitted(feedback.getText().toString());
        dismiss();
      }
    });
  }

  public static class Builder {
    private final Context context;
    private float threshold = 3f;
    private RatingDialogFormListener listener;

    public Builder(Context context) { this.context = context; }
    public Builder threshold(float value) { threshold = value; return this; }
    public Builder onRatingBarFormSumbit(RatingDialogFormListener l) { listener = l; return this; }
    public RatingDialog build() { return new RatingDialog(context, threshold, listener); }

    public interface RatingDialogFormListener {
      void onFormSubmitted(String feedback);
    }
  }
}
