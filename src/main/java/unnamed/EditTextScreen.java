/*
 * Screen backed by an Android EditText that is created once, on the first getView call. Every call
 * adds that same widget to the activity layout and asks for a redraw.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

public class EditTextScreen extends Screen {

	private EditText editText;
	
	@Override
	public final View getView() {
		if (editText == null) {
			editText = new EditText(ResourceLoader.getActivity());
		}
		ResourceLoader.getActivity().getLayout().addView(editText);
		editText.postInvalidate();
		return editText;
	}
	
	protected EditTextScreen() {
		super(null);
	}
	
}
