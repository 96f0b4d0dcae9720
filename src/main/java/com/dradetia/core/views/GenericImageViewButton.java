/*
 * Image button that tints itself with a color filter to show press and selection state in one of
 * three modes. Both constructors install a touch listener built around this button.
 * applyPressedColor tints on press, and on release handleRelease clears the tint (Tap), flips the
 * stored selection (Toggle) or selects this button and clears every other button in a static list
 * shared by all instances (Switch). Selection lives in a private flag rather than in View's own
 * selected state, and refreshFilter repaints the tint from that flag.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradetia.core.AppResources;

import java.util.ArrayList;

public class GenericImageViewButton extends ImageView {
	public enum ButtonMode{Tap, Toggle, Switch}

	private ButtonMode mode;
	private boolean selected;
	Rect bounds;
	boolean pressed;
	/**
	 * Static, so every instance shares one group; calling setImageArray on any button replaces it
	 * for all of them.
	 */
	private static ArrayList <GenericImageViewButton> buttons = new ArrayList<>();
	private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;

	public GenericImageViewButton(Context context, ButtonMode mode, Drawable image) {
		super(context);

		selected = false;
		this.mode = mode;
		setImageDrawable(image);
		setClickable(true);
		setupTouchListener();
	}

    public GenericImageViewButton(Context context, AttributeSet  attributeSet) {
        super(context, attributeSet);
        setupTouchListener();
    }

	private void setupTouchListener()
	{
		OnTouchListener otl=new GenericImageButtonTouchListener(this);
		setOnTouchListener(otl);
	}

    final void applyPressedColor()
    {
        if (mode == ButtonMode.Tap) {
            setColorFilter(getResources().getColor(AppResources.ColorRes.selected_btn_gray), filterMode);
        } else if (mode == ButtonMode.Toggle || mode == ButtonMode.Switch) {
            setColorFilter(getResources().getColor(AppResources.ColorRes.pressed_btn_gray), filterMode);
        }
    }
    final void handleRelease() {
		// Release has an effect only while pressed is true; pressed is package-visible and is not
		// set in this class.
		if (pressed) {
			if (mode == ButtonMode.Tap) {
				setColorFilter(getResources().getColor(AppResources.ColorRes.transparent), filterMode);
			} else if (mode == ButtonMode.Toggle) {
				toggleSelection();
			} else if (mode == ButtonMode.Switch) {
				selectExclusive();
			}
		}
	}

	final void refreshFilter () {
		if (mode == ButtonMode.Tap) {
			setColorFilter(getResources().getColor(AppResources.ColorRes.transparent), filterMode);
		} else if (mode == ButtonMode.Toggle || mode == ButtonMode.Switch) {
            if (isSelected()) {
                setColorFilter(getResources().getColor(AppResources.ColorRes.selected_btn_gray), filterMode);
            } else {
                setColorFilter(getResources().getColor(AppResources.ColorRes.transparent), filterMode);
            }

		}
	}

	private void toggleSelection() {
		if (selected) {
			setSelected(false);
			setColorFilter(getResources().getColor(AppResources.ColorRes.transparent), filterMode);
		} else {
			setSelected(true);
			setColorFilter(getResources().getColor(AppResources.ColorRes.selected_btn_gray), filterMode);
		}
	}

	/**
	 * For a list [a, b, c] with b released, b gets the selected tint and a and c are cleared; a
	 * button missing from the list is never selected here.
	 */
	private void selectExclusive() {
		GenericImageViewButton ib;
		for(int i = 0; i < buttons.size(); i++) {
			ib = buttons.get(i);
			if (ib == this) {
				setSelected(true);

				setColorFilter(getResources().getColor(AppResources.ColorRes.selected_btn_gray), filterMode);
			} else {
				ib.setSelected(false);
				ib.setColorFilter(getResources().getColor(AppResources.ColorRes.transparent), filterMode);
			}
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean val) {
		selected = val;
	}

	public void setImageArray(ArrayList<GenericImageViewButton> buttons){
		GenericImageViewButton.buttons = buttons;
	}
}
