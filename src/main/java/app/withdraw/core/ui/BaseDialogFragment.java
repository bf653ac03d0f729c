/*
 * Base for frameless dialog fragments. A subclass supplies the layout, the window size and the
 * window animation; this class inflates the layout and applies the size and animation each time
 * the dialog starts.
 */
package app.withdraw.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    protected abstract int getAnimStyle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the no-frame style with theme 0, so the subclass layout alone draws the dialog's
        // content.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs after super.onStart, when the dialog window exists. Width and height are
        // pixels or ViewGroup.LayoutParams constants such as MATCH_PARENT.
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
        getDialog().getWindow().setWindowAnimations(getAnimStyle());
    }

    public void showDialog(FragmentManager fragmentManager) {
        // The simple class name becomes the fragment tag, so two dialogs of the same class share
        // one tag.
        show(fragmentManager, getClass().getSimpleName());
    }

}
