/*
 * Inflates layout_rate_dialog2 and routes its three buttons through one onClick to the matching
 * RateDialogListener method. The dialog never dismisses itself.
 */
package app.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.colorphone.calllibrate.R;

/**
 * Rating dialog with three buttons: rate, feedback and later. Each tap goes to the listener,
 * which decides whether to dismiss; with no listener set, taps do nothing.
 */
public class RateDialogFragment2 extends DialogFragment implements View.OnClickListener {

    /**
     * A plain field, not saved with the fragment. After the system recreates the dialog it stays
     * null until set again, so taps are ignored until then.
     */
    private RateDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_rate_dialog2, container, false);
        root.findViewById(R.id.rate_now).setOnClickListener(this);
        root.findViewById(R.id.feedback).setOnClickListener(this);
        // The close icon maps to onLater; there is no separate close callback.
        root.findViewById(R.id.iv_rate_close).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        int id = v.getId();
        // The ids are compared with if/else rather than switch, which also works when R ids are
        // not compile-time constants, as in library modules.
        if (id == R.id.rate_now) {
            listener.onRate();
        } else if (id == R.id.feedback) {
            listener.onFeedback();
        } else if (id == R.id.iv_rate_close) {
            listener.onLater();
        }
    }

    public interface RateDialogListener {
        void onRate();

        void onFeedback();

        void onLater();
    }

    /**
     * May be called before or after the dialog is shown, since onClick reads the field on each
     * tap.
     */
    public void setOnRateDialogFragmentClickListener(RateDialogListener listener) {
        this.listener = listener;
    }
}
