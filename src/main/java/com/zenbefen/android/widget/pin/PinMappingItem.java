/*
 * One mapping row made of an IndexedPinButton, min and max NumberEditText fields and a mapping
 * toggle, inflated from a layout. A click on the pin button reports the row's index to the
 * PinRequestedListener, while the toggle flips mappingOn and its own selected state. setPin hands
 * the pin to both inputs so they switch between integer and decimal entry. The row saves index,
 * both texts, mappingOn and its children's states inside its own saved state.
 */
package com.zenbefen.android.widget.pin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;

public class PinMappingItem extends LinearLayout {

	private int index;
	private IndexedPinButton pinButton;
	private NumberEditText minInput;
	private NumberEditText maxInput;
	private ImageView mappingButton;

	private boolean mappingOn;
	private Pin pin;
	private PinRequestedListener pinRequestedListener;

	public PinMappingItem(Context context) {
		this(context, null, 0);
	}

	public PinMappingItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	protected void init() {
		// The layout's views are added to this row and looked up by id just below.
		inflate(getContext(), AppResources.LayoutRes.pin_mapping_indexed_button, this);

		this.pinButton = (IndexedPinButton) findViewById(AppResources.IdRes.item_pin);
		this.minInput = (NumberEditText) findViewById(AppResources.IdRes.item_min);
		this.maxInput = (NumberEditText) findViewById(AppResources.IdRes.item_max);
		this.mappingButton = (ImageView) findViewById(AppResources.IdRes.item_mapping);

		// Children's layout weights are shared out of a total of 4.
		setWeightSum(4);
		// Clipping is off so children may draw past their own and this row's bounds.
		setClipChildren(false);
		setClipToPadding(false);

		mappingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMapping();
			}
		});
		pinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pinRequestedListener != null) {
					// Reports the index set through setIndex, 0 until then.
					pinRequestedListener.onPinRequested(index);
				}
			}
		});
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Also passed on to the pin button.
	 */
	public void setIndex(int index) {
		this.index = index;
		pinButton.setIndex(index);
	}

	public void setOnPinRequestedListener(PinRequestedListener pinRequestedListener) {
		this.pinRequestedListener = pinRequestedListener;
	}

	public void setIndexName(String indexName) {
		pinButton.setIndexName(indexName);
	}

	public void setColor(int color) {
		mappingButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		pinButton.setColor(color);
	}

	public void setMin(float min) {
		// Goes through NumberEditText.setValue, so the text is written without scheduling
		// validation or firing the value listener.
		minInput.setValue(min);
	}

	public void setMax(float max) {
		maxInput.setValue(max);
	}

	public Pin getPin() {
		return pin;
	}

	public void setPin(Pin pin) {
		this.pin = pin;
		// Each input switches to decimal for a VIRTUAL pin and to integer, with rounding,
		// otherwise.
		minInput.updateFromPin(pin);
		maxInput.updateFromPin(pin);
		pinButton.setPin(pin);
	}

	public void setMappingOn(boolean mappingOn) {
		this.mappingOn = mappingOn;
		mappingButton.setSelected(mappingOn);
	}

	/**
	 * Flips the flag and the toggle's selected state together; no listener is told.
	 */
	private void toggleMapping() {
		mappingOn = !mappingOn;
		mappingButton.setSelected(mappingOn);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		PinMappingSavedState ss = new PinMappingSavedState(superState);
		ss.index = index;
		ss.minText = minInput.getText().toString();
		ss.maxText = maxInput.getText().toString();
		ss.mappingOn = mappingOn;

		// Children are saved into this private array instead of the shared container, because
		// every row inflates the same layout and their child ids would collide in a shared
		// container.
		ss.childStates = new SparseArray();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).saveHierarchyState(ss.childStates);
		}
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		PinMappingSavedState ss = (PinMappingSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		index = ss.index;
		// setText runs through the field's text watcher, so validation is scheduled for the
		// restored text.
		minInput.setText(ss.minText);
		maxInput.setText(ss.maxText);
		setMappingOn(ss.mappingOn);

		// Children are restored from the private array after the fields above, so their own saved
		// state is applied last.
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).restoreHierarchyState(ss.childStates);
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Freezes only this view; child state travels inside PinMappingSavedState instead.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	static class PinMappingSavedState extends View.BaseSavedState {

		int index;
		String minText;
		String maxText;
		boolean mappingOn;
		SparseArray childStates;

		PinMappingSavedState(Parcelable superState) {
			super(superState);
		}

		private PinMappingSavedState(Parcel in, ClassLoader classLoader) {
			super(in);

			// Fields are read in exactly the order writeToParcel writes them.
			index = in.readInt();
			minText = in.readString();
			maxText = in.readString();
			// mappingOn is stored as a byte, 1 for true.
			mappingOn = in.readByte() == 1;
			childStates = in.readSparseArray(classLoader);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(index);
			dest.writeString(minText);
			dest.writeString(maxText);
			dest.writeByte(mappingOn ? (byte) 1 : 0);
			dest.writeSparseArray(childStates);
		}

		public static final ClassLoaderCreator<PinMappingSavedState> CREATOR
				= new ClassLoaderCreator<PinMappingSavedState>() {
			public PinMappingSavedState createFromParcel(Parcel in, ClassLoader loader) {
				return new PinMappingSavedState(in, loader);
			}

			@Override
			public PinMappingSavedState createFromParcel(Parcel source) {
				// Without a supplied loader, this class's own loader reads the child states.
				return createFromParcel(source, PinMappingItem.class.getClassLoader());
			}

			public PinMappingSavedState[] newArray(int size) {
				return new PinMappingSavedState[size];
			}
		};
	}

}
