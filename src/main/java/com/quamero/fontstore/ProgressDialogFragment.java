/*
 * Shows a bottom sheet with a message and one positive button, for a host activity that implements
 * ProgressListener. newInstance always stores cancelable as false, so the button is the only way
 * to close it. The button notifies the listener and then dismisses. When the dialog is shown,
 * showListener sets the sheet's peek height to its full height, so all of the content opens
 * without dragging.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ProgressDialogFragment extends BottomSheetDialogFragment {

    interface ProgressListener {
        void onPositiveAction();
    }

    /**
     * Non-null only between onAttach and onDetach.
     */
    private ProgressListener listener;
    private TextView messageView;
    private Button positiveButton;

    private String message;
    private String positiveText;


    // Used by Android whenever it needs to recreate the fragment
    public ProgressDialogFragment() {}

    /**
     * Cancelable is fixed to false, so back press and outside touch never dismiss this sheet.
     */
    public static ProgressDialogFragment newInstance(String message, String positiveText) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialog_message_tag", message);
        args.putString("dialog_action_positive_tag", positiveText);
        args.putBoolean("dialog_cancelable_tag", false);
        fragment.setArguments(args);

        return fragment;
    }

    /** OnShowListener called when dialog is shown */
    private final DialogInterface.OnShowListener showListener = (DialogInterface dialogInterface)
            -> adjustBottomSheet(dialogInterface); 

    /** adjust bottom sheet to view height */
    private static void adjustBottomSheet(DialogInterface dialogInterface) {
        // The shown dialog must be a BottomSheetDialog. Any other dialog type throws ClassCastException.
        final BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        // design_bottom_sheet is the container id that BottomSheetDialog uses. If it is not found,
        // the sheet keeps its default peek height.
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // The parent must be a CoordinatorLayout for this cast. Requesting layout on its
            // parent applies the new peek height.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        }
    }

    /** OnClickListener called when "Positive" button is clicked */
    private void onPositiveClick(View view) {
        // The listener runs before dismiss, while the fragment is still attached.
        listener.onPositiveAction();
        dismiss();
    }

    @Override 
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_progress, container, false);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProgressListener) {
            listener = (ProgressListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("dialog_message_tag");
            positiveText = args.getString("dialog_action_positive_tag");

            boolean cancelable = args.getBoolean("dialog_cancelable_tag");
            setCancelable(cancelable);
        }
    }

    @Override 
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        messageView = view.findViewById(R.id.text_view_dialog_progress_body);
        positiveButton = view.findViewById(R.id.button_dialog_progress_positive);
        // The view fields are set before super, so they are ready by onActivityCreated.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override 
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered here, before the dialog is shown, so the first show adjusts
        // the sheet.
        getDialog().setOnShowListener(showListener);

        // Show message and button label
        messageView.setText(message);
        positiveButton.setText(positiveText);

        positiveButton.setOnClickListener((View v) -> onPositiveClick(v));
    }

    @Override
    public final void onDetach() {
        // Clears the activity reference once the fragment is detached.
        listener = null;
        super.onDetach();
    }

}
