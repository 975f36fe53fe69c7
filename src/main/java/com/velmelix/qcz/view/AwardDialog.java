/*
 * Builds, in code, a dialog that announces the food won: a picture and a caption chosen by
 * foodType, an optional button that opens url with ACTION_VIEW, and a close button. The
 * constructor stores the values and registers a dismiss listener, and onCreate lays out the views
 * when the dialog is first shown. Any dismissal finishes the owner when it is an Activity, whether
 * it comes from the close button or from anything else, so the dialog is the last thing that
 * screen shows.
 */
package com.velmelix.qcz.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.petgame.models.FoodPicker;

/**
 * Shown after a record is published: the pet food won with it and, when the server sent one, a
 * link to open. Closing the dialog finishes the activity that shows it.
 */
public class AwardDialog extends Dialog {

    /**
     * Kept apart from getContext(), which Dialog wraps in the theme when a theme id is given, so
     * the dismiss listener can test and finish the Activity that was passed in.
     */
    private Context owner;
    /**
     * When this is null, no link button is added.
     */
    private String url;
    private int foodType;

    public AwardDialog(Context context, int themeResId, String url, int foodType) {
        super(context, themeResId);
        this.owner = context;
        this.url = url;
        this.foodType = foodType;
        // The listener is registered here rather than on the close button, so a cancel by the back
        // key, which also dismisses, finishes the owner too.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (owner instanceof Activity) {
                    ((Activity) owner).finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // This is 16 dp in pixels: at density 2.0 it is 32 px, and at density 1.5 it is 24 px; a
        // fractional result is truncated toward zero.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        ImageView foodIv = new ImageView(context);
        TextView foodTv = new TextView(context);
        foodTv.setGravity(Gravity.CENTER);
        switch (foodType) {
            case FoodPicker.FOOD_APPLE:
                foodIv.setImageResource(R.drawable.pet_game_food_apple);
                foodTv.setText(context.getString(R.string.award_dialog_food, context.getString(R.string.award_dialog_apple)));
                break;
            case FoodPicker.FOOD_CANDY:
                foodIv.setImageResource(R.drawable.pet_game_food_candy);
                foodTv.setText(context.getString(R.string.award_dialog_food, context.getString(R.string.award_dialog_candy)));
                break;
            case FoodPicker.FOOD_RICE:
                foodIv.setImageResource(R.drawable.pet_game_food_rice);
                foodTv.setText(context.getString(R.string.award_dialog_food, context.getString(R.string.award_dialog_rice)));
                break;
            // Any foodType other than the three named ones, including unknown values, shows the
            // vegetable.
            default:
                foodIv.setImageResource(R.drawable.pet_game_food_vegetable);
                foodTv.setText(context.getString(R.string.award_dialog_food, context.getString(R.string.award_dialog_vegetable)));
                break;
        }
        layout.addView(foodIv);
        layout.addView(foodTv);

        if (url != null) {
            Button urlBtn = new Button(context);
            urlBtn.setText(R.string.award_dialog_open_url);
            urlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link without closing the dialog, so the owner stays until the
                    // dialog is dismissed.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            layout.addView(urlBtn);
        }

        Button closeBtn = new Button(context);
        closeBtn.setText(R.string.award_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeBtn);

        setContentView(layout);
    }
}
