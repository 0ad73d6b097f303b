/*
 * A DialogFragment whose view is dialog_theme_loading, with the message read from the "text"
 * argument once, when the view is created.
 */
package app.themes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

/**
 * Loading dialog: a spinner and the "text" argument.
 */
public class LoadingDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_theme_loading, container, false);
        // With no arguments the layout's own text stays. Arguments without a "text" key pass null
        // to setText, which shows empty text.
        Bundle args = getArguments();
        if (args != null) {
            ((TextView) view.findViewById(R.id.text)).setText(args.getString("text"));
        }
        return view;
    }
}
