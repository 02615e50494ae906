/*
 * Shows a dialog with a title, a message, a positive button and an optional close button, all
 * taken from the arguments that newInstance packs. The hosting activity must implement
 * AlertListener. Pressing the positive button sends it the dialog's PageType and then dismisses.
 * onCreate reads the arguments into fields. onCreateDialog inflates the layout and looks up the
 * views. onActivityCreated, which runs after both, fills the text and wires the clicks. Because of
 * that order, the view fields are non-null only from onCreateDialog on.
 */
package com.quamero.fontstore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamero.AppUtils;

import java.util.Objects;

public final class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Implemented by the host activity; the PageType argument lets one handler tell apart the
     * dialogs it opened.
     */
    interface AlertListener {
        void onDialogAction(PageType type);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private AlertListener listener;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private ImageButton closeButton;

    /**
     * Copies of the arguments, filled in onCreate and read in onActivityCreated.
     */
    private PageType type;
    private String title;
    private String message;
    private String buttonText;

    /**
     * Also decides in onActivityCreated whether the close button is shown at all.
     */
    private boolean cancelable;

    
    // Used by Android whenever it needs to recreate the fragment
    public AlertDialogFragment() {}

    /**
     * Arguments survive recreation through the empty constructor, unlike constructor fields. The
     * keys here must match the ones read in onCreate, and type is stored as a Serializable enum.
     */
    public static AlertDialogFragment newInstance(PageType type, String title, String message, 
            String buttonText, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("dialog_type_tag", type);
        args.putString("dialog_title_tag", title);
        args.putString("dialog_message_tag", message);
        args.putString("dialog_button_text_tag", buttonText);
        args.putBoolean("dialog_cancelable_tag", cancelable);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Dismisses without notifying the listener; any exception from dismiss is printed and
     * swallowed.
     */
    private void onCloseClick(View view) {
        try {
            dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            String.format("Exception: %s", ex.toString());
            AppUtils.noOp();
        }
    }

    /**
     * Does nothing unless an activity is attached. The listener hears the action before dismiss,
     * while the fragment is still attached.
     */
    private void onPositiveClick(View view) {
        if (getActivity() != null) {
            listener.onDialogAction(type);
            try {
                dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                String.format("Exception: %s", ex.toString());
                AppUtils.noOp();
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on a host without the callback, so the positive button can rely on the
        // listener.
        if (context instanceof AlertListener) {
            listener = (AlertListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle getters return null for a missing key, and getBoolean returns false, so a
            // missing cancelable flag means not cancelable.
            type = (PageType) args.getSerializable("dialog_type_tag");
            title = args.getString("dialog_title_tag");
            message = args.getString("dialog_message_tag");
            buttonText = args.getString("dialog_button_text_tag");

            cancelable = args.getBoolean("dialog_cancelable_tag");
            // With false, back press and outside touch cannot dismiss the dialog; only the buttons
            // can.
            this.setCancelable(cancelable);
        }
    }

    /**
     * The layout is inflated with a null parent because the dialog, not a view group, hosts it.
     */
    @SuppressLint("InflateParams")
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog;

        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    R.style.AppTheme_NoActionBar_Dialog);

            View dialogView = getActivity().getLayoutInflater()
                    .inflate(R.layout.fragment_dialog_alert, null);

            // Kept in fields because text and listeners are set later, in onActivityCreated.
            titleView = dialogView.findViewById(R.id.text_view_dialog_alert_kui_title);
            messageView = dialogView.findViewById(R.id.text_view_dialog_alert_kui_body);
            closeButton = dialogView.findViewById(R.id.button_dialog_alert_kui_close);
            positiveButton = dialogView.findViewById(R.id.button_dialog_alert_kui_positive);

            builder.setView(dialogView);
            dialog = builder.create();

            // Removes the default title area. The transparent window background lets the custom
            // layout's own shape show instead of the theme's frame.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } else {
            Context context = getActivity();
            Objects.requireNonNull(context);
            dialog = new Dialog(context);
        }

        return dialog;
    }

    @Override 
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Show title and message
        titleView.setText(title);
        messageView.setText(message);

        // A null or empty label keeps the button text defined in the layout.
        if (buttonText != null && !buttonText.isEmpty()) {
            positiveButton.setText(buttonText);
        }

        // Wire the buttons; the close button is hidden unless the dialog is cancelable
        positiveButton.setOnClickListener((View v) -> onPositiveClick(v));
        if (!cancelable) {
            // GONE also removes the button from layout, so it needs no click listener.
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener((View v) -> onCloseClick(v));
        }
    }

    @Override
    public final void onDetach() {
        // Drops the activity reference so a late click cannot call into a detached host.
        listener = null;
        super.onDetach();
    }

}
