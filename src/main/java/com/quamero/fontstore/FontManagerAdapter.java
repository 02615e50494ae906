package com.quamero.fontstore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quamero.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Responsible for presenting a list of fonts already downloaded on the user's device.
 */
public final class FontManagerAdapter extends RecyclerView.Adapter<FontManagerAdapter.FontViewHolder>{

    /**
     * Looks up a row's views once per inflated row instead of on every bind.
     */
    static final class FontViewHolder extends RecyclerView.ViewHolder {

        private final TextView counterView, nameView, sizeView, dateView;
        private final Button deleteButton, setAsButton;

        FontViewHolder(View view) {
            super(view);
            counterView = (TextView) view.findViewById(R.id.text_view_font_manager_item_counter);
            nameView = (TextView) view.findViewById(R.id.text_view_font_manager_item_font_name);
            sizeView = (TextView) view.findViewById(R.id.text_view_font_manager_item_font_size);
            dateView = (TextView) view.findViewById(R.id.text_view_font_manager_item_font_modified_date);
            deleteButton = (Button) view.findViewById(R.id.button_font_manager_item_delete);
            setAsButton = (Button) view.findViewById(R.id.button_font_manager_item_set_as);
        }

    }

    /**
     * Read only at bind time. Rows already on screen keep their button state until they are bound
     * again.
     */
    boolean deleteEnabled = true;
    private final Locale locale;

    FontManagerAdapter(Locale locale, FontActionListener listener) {
        this.locale = locale;
        this.listener = listener;
    }

    private void onSetAsClick(FontFile font, View view){
        listener.onFontSelected(font.name);
    }
    private void onDeleteClick(FontViewHolder viewHolder, View view){
        try {
            // Exceptions from the listener are printed and swallowed, so a failing request does
            // not escape the click handler.
            listener.onDeleteRequested(viewHolder.getAdapterPosition());
        } catch (Exception e) {
            e.printStackTrace();
            String.format("Exception: %s", e.toString());
            AppUtils.noOp();
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_font_manager_item, parent, false);
        return new FontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FontViewHolder viewHolder, int ignored) {
        // Row data comes from the static ManagerFragment.fontFiles list, not from a list held
        // here. The index argument is ignored in favour of viewHolder.getAdapterPosition().
        final FontFile font = ManagerFragment.fontFiles.get(viewHolder.getAdapterPosition());
        
        //Represents the position in the list of fonts
        viewHolder.counterView.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
        
        viewHolder.nameView.setText(font.name);
        final String sizeFormatted = AppUtils.formatBytes(font.size);
        viewHolder.sizeView.setText(sizeFormatted);
        // A year with three pattern letters still prints in full, for example 2023 and not 23.
        final String fileModifiedDate = new SimpleDateFormat(
                "dd/MM/yyy HH:mm:ss", locale)
                .format(font.lastModified);
        viewHolder.dateView.setText(fileModifiedDate);

        //Will allow for deletion of a font file when enabled = true
        viewHolder.deleteButton.setEnabled(deleteEnabled);

        //Listen to the delete font file button inside the view holder
        viewHolder.deleteButton.setOnClickListener(view -> onDeleteClick(viewHolder, view));

        //Listen to the set-as button inside the view holder
        viewHolder.setAsButton.setOnClickListener(view -> onSetAsClick(font, view));
    }

    @Override
    public int getItemCount() {
        // Mirrors the shared list's size, so the count changes as soon as that list changes.
        return ManagerFragment.fontFiles.size();
    }

    private final FontActionListener listener;
    interface FontActionListener {
        void onFontSelected(String fileName);
        void onDeleteRequested(int position);
    }
                
}
