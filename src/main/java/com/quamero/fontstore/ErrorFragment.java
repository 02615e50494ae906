/*
 * Shows one error message in a content area: newInstance stores the message in the fragment's
 * arguments, and onCreateView reads it back, falling back to the general not-found string resource
 * when it is absent or empty.
 */
package com.quamero.fontstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fills a content area with one message; without one it shows the general error text.
 */
public final class ErrorFragment extends Fragment {

    public static ErrorFragment newInstance(String message) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("error_message_tag", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        // Arguments are missing when the fragment is built without newInstance, so that case is
        // treated like no message.
        String message = getArguments() != null ? getArguments().getString("error_message_tag") : null;
        TextView messageView = view.findViewById(R.id.text_view_error_message);
        if (message != null && !message.isEmpty()) {
            messageView.setText(message);
        } else {
            messageView.setText(R.string.text_error_404);
        }
        return view;
    }
}
