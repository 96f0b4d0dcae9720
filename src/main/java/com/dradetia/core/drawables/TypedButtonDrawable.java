/*
 * Builds a button background whose image set is chosen by an integer style, loading each image
 * from prefix formatted with its file name and scaling it to the display density;
 * createLayoutParams then sizes a layout slot from such a drawable. Styles 2 to 9 are plain
 * pressed/normal pairs, style 1 is a three-image add/remove toggle, and styles 10 and 11 use four
 * images, one per pressed/selected combination. Any other style adds no state, so the drawable
 * holds no image.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class TypedButtonDrawable extends StateListDrawable {

    public TypedButtonDrawable( Context context, int style, String prefix) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Default display metrics feed setTargetDensity, so each image's intrinsic size is
        // reported for the screen's density, which createLayoutParams relies on.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Shared by the pressed/normal pairs of styles 2 to 9; styles 1, 10 and 11 use their own
        // locals.
        BitmapDrawable pressedDrawable;
        BitmapDrawable normalDrawable;
        // style picks the button image set
        switch (style) {
            // Style 1: pressed is added first and so wins over selected, meaning a press on a
            // selected button shows the pressed-add image; selected alone shows the remove image,
            // and the add image shows only when neither applies.
            case 1:
                // prefix needs a format slot: with "/theme/%1$s" this loads
                // "/theme/button_favorites_add_pressed.png".
                BitmapDrawable pressedFavAddDrawable = new BitmapDrawable(context.getResources(),String.format(prefix,"button_favorites_add_pressed.png"));
                pressedFavAddDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedFavAddDrawable);

                BitmapDrawable favDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_favorites_remove.png"));
                favDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_selected}, favDrawable);

                BitmapDrawable normalFavDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_favorites_add.png"));
                normalFavDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, normalFavDrawable);
                break;

            // Styles 2 to 9 differ only in names: "button_X_pressed.png" while pressed and
            // "button_X.png" otherwise, with X being photo, social, notes, phone, website,
            // tickets, directions or foursquare.
            case 2:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_photo_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_photo.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 3:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_social_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_social.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 4:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_notes_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_notes.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 5:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_phone_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_phone.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 6:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_website_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_website.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 7:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_tickets_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_tickets.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 8:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_directions_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_directions.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            case 9:
                pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_foursquare_pressed.png"));
                pressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

                normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_foursquare.png"));
                normalDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                break;

            // Style 10: each entry names both states, so the four entries split all
            // pressed/selected combinations without overlap and order does not decide the result;
            // selected and pressed, for example, shows likes_remove_pressed.
            case 10:
                BitmapDrawable likeAddPressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_likes_add_pressed.png"));
                if (likeAddPressedDrawable != null) {
                    likeAddPressedDrawable.setTargetDensity(metrics);
                    addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, likeAddPressedDrawable);
                }

                BitmapDrawable likeDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_likes_remove.png"));
                if (likeDrawable != null) {
                    likeDrawable.setTargetDensity(metrics);
                    addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, likeDrawable);
                }

                BitmapDrawable likeRemovePressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_likes_remove_pressed.png"));
                if (likeRemovePressedDrawable != null) {
                    likeRemovePressedDrawable.setTargetDensity(metrics);
                    addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, likeRemovePressedDrawable);
                }

                BitmapDrawable likeOffDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_likes_add.png"));
                if (likeOffDrawable != null) {
                    likeOffDrawable.setTargetDensity(metrics);
                    addState(new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed}, likeOffDrawable);
                }
                break;

            // Style 11 mirrors style 10 with the vote images: not selected shows an add image,
            // selected shows a remove image, each with its own pressed variant.
            case 11:
                BitmapDrawable voteAddPressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_vote_add_pressed.png"));
                voteAddPressedDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, voteAddPressedDrawable);

                BitmapDrawable voteDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_vote_remove.png"));
                voteDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, voteDrawable);

                BitmapDrawable votedPressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_vote_remove_pressed.png"));
                votedPressedDrawable.setTargetDensity(metrics);
                addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, votedPressedDrawable);

                BitmapDrawable voteOffDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_action_vote_add.png"));
                voteOffDrawable.setTargetDensity(metrics);
                addState(new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed}, voteOffDrawable);
                break;
        }
    }

    /**
     * Sizes layout params from the drawable's intrinsic size, which StateListDrawable takes from
     * the entry chosen for its current state and which setTargetDensity has already matched to the
     * screen.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(Context context, TypedButtonDrawable buttonDrawable) {
        // Only a display density of exactly 1.5 shrinks the size to three quarters; every other
        // density keeps scale 1. At density 1.5 an 88 × 60 image gives 66 × 45 params, and an
        // 89-pixel width gives 66.75, which rounds to 67.
        float scale = (context.getResources().getDisplayMetrics().density == 1.5) ? 0.75f : 1;
        int scaledWidth = Math.round(buttonDrawable.getIntrinsicWidth() * scale);
        int scaledHeight = Math.round(buttonDrawable.getIntrinsicHeight() * scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        return layoutParams;
    }

}
