package com.quamero.fontstore;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quamero.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 *
 * This fragment is used for managing fonts files
 *
 */
public final class ManagerFragment extends Fragment {

    /**
     * Bundle keys for the saved directory path and the saved file list. Both are written together
     * on save, but the list is read back in onCreate(Bundle) and the path in onActivityCreated(Bundle).
     */
    private static final String kListPathStateKey = "font_list_path_state_key";
    private static final String kFileDataStateKey = "font_file_data_state_key";

    private String fontDirectory;
    /**
     * Static so the adapter and the static task classes all read and change one list. The adapter
     * takes its row count and row data straight from here.
     */
    @SuppressWarnings("WeakerAccess") static List<FontFile> fontFiles;
    private LoadFilesTask loadTask;
    private DeleteFileTask deleteFileTask;
    private DeleteAllFilesTask deleteAllTask;

    private AppBarLayout appBar;
    private FloatingActionButton fab;
    private TextView titleView, statusView, fabLabel;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FontManagerAdapter adapter;
    private MaterialRippleLayout rippleBackButton;
    private SwipeRefreshLayout refresher;
    private FontInteractionListener interactionListener;

    public ManagerFragment() {
        // Required empty public constructor
    }

    //region Lifecycle Events
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View managerView = inflater.inflate(R.layout.fragment_font_manager, container, false);
        return managerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast here because adapterListener forwards font selections to interactionListener
        // without a null check.
        if(context instanceof FontInteractionListener) {
            interactionListener = (FontInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region Set Locale accordingly
        Locale locale;
        // The locale only drives the adapter's date format. On API 24 and up it is the first entry
        // of the locale list; below that it is the deprecated single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            @SuppressWarnings("deprecation")
            Locale localeTemp = getResources().getConfiguration().locale;
            locale =  localeTemp;
        }
        //endregion

        fontFiles = new ArrayList<>();

        //region Retrieve from saved state
        if(savedInstanceState!=null) {
            // Replaces the fresh empty list with the saved copy, so rows survive recreation
            // without listing the directory again.
            fontFiles = savedInstanceState.getParcelableArrayList(kFileDataStateKey);
        }
        //endregion

        adapter = new FontManagerAdapter(locale, adapterListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.rippleBackButton = (MaterialRippleLayout) view.findViewById(R.id.ripple_view_font_manager_list_action_back);
        this.refresher = (SwipeRefreshLayout) view.findViewById(R.id.refresher_view_font_manager_list);
        this.appBar = (AppBarLayout) view.findViewById(R.id.app_bar_font_manager_list);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_font_manager_list);
        this.fab = (FloatingActionButton) view.findViewById(R.id.fab_font_manager_list);
        this.titleView = (TextView) view.findViewById(R.id.text_view_font_manager_list_title);
        this.statusView = (TextView) view.findViewById(R.id.text_view_font_manager_list_status);
        this.fabLabel = (TextView) view.findViewById(R.id.text_view_font_manager_list_fab_label);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Back button functionality
        if(getActivity()!=null){
            rippleBackButton.setOnClickListener(view -> onBackClick(view));
        }

        //Give the fab functionality
        fab.setOnClickListener(view -> onDeleteAllClick(view));

        //Implement refresher listeners
        refresher.setOnRefreshListener(refreshListener);
        refresher.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3,
                R.color.refresh_progress_4, R.color.refresh_progress_5);

        //Apply optimizations
        recyclerView.setHasFixedSize(true);

        //Implement layout manager, add it to the recycler view
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //Implement margin for last item
        int margin = (int) getResources().getDimension(R.dimen.margin_small);
        // Adds spacing below the final row only; see LastItemSpacingDecoration.
        recyclerView.addItemDecoration(new LastItemSpacingDecoration(margin));

        //Initialize adapter on the recycler view
        recyclerView.setAdapter(adapter);

        //Load fonts or show empty state as necessary
        if(savedInstanceState!=null){
            //If restoring from a saved state
            fontDirectory = savedInstanceState.getString(kListPathStateKey);
            // When restoring, the list already came from the bundle, so the view state is chosen
            // from its size instead of reloading. The fab and its label are hidden whenever there
            // is nothing to delete.
            if(fontFiles.size()==0){
                //If a state was reached where no data was found, show empty state
                fab.setVisibility(View.GONE);
                fabLabel.setVisibility(View.GONE);
                showEmptyState();
            } else {
                fab.setVisibility(View.VISIBLE);
                fabLabel.setVisibility(View.VISIBLE);
                showFontList();
            }
        } else {
            //If opening for the first time
            fontDirectory = AppUtils.getFontsDirectory();
            // On first open the directory is listed off the main thread, and the spinner shows
            // until LoadFilesTask finishes.
            loadFontFiles();
        }

        //Use the fontDirectory string to set the recycler view title
        titleView.setText(fontDirectory);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;

        //Cancel any running tasks when the fragment gets detached
        if(loadTask != null && !loadTask.isCancelled()){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so none of these
            // tasks touches this fragment's views after detach.
            loadTask.cancel(true);
        }
        if(deleteFileTask != null && !deleteFileTask.isCancelled()){
            deleteFileTask.cancel(true);
        }
        if(deleteAllTask != null && !deleteAllTask.isCancelled()){
            deleteAllTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save LIST state
        ArrayList<FontFile> tempList = new ArrayList<>(fontFiles);
        // putParcelableArrayList needs an ArrayList while the field is declared as List. The copy
        // also keeps the saved snapshot apart from later changes to the shared list.
        outState.putParcelableArrayList(kFileDataStateKey, tempList);

        //Save current PATH state
        outState.putString(kListPathStateKey, fontDirectory);
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region FontManagerAdapter events
    private final FontManagerAdapter.FontActionListener adapterListener = new FontManagerAdapter.FontActionListener() {
        @Override
        public void onFontSelected(String name) {
            interactionListener.onFontSelected(name);
        }

        @Override
        public void onDeleteRequested(int position) {
            // The position must be set before execute, because doInBackground uses it to find the
            // file name. deleteEnabled stays false until the task's onPostExecute resets it, and
            // every row is bound again, so no other row can start a delete in the meantime.
            deleteFileTask = new DeleteFileTask(ManagerFragment.this);
            deleteFileTask.position = position;
            deleteFileTask.execute();
            adapter.deleteEnabled = false;
            adapter.notifyDataSetChanged();
        }
    };
    //endregion

    //region RecyclerView item decoration (bottom margin for the last item)
    final class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int bottomMargin;

        LastItemSpacingDecoration(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the view whose index equals getItemCount() - 1 gets the margin. With 5 rows, that is index
            // 4.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottomMargin;
            }
        }
    }

    //endregion

    //region Click events implementation
    private void onBackClick(View view){
        getActivity().onBackPressed();
    }
    private void onDeleteAllClick(View view){
        appBar.setExpanded(true, true);
        layoutManager.scrollToPosition(0);
        // deleteEnabled stays false until DeleteAllFilesTask's onPostExecute sets it back,
        // whatever the result.
        deleteAllTask = new DeleteAllFilesTask(this);
        deleteAllTask.execute();
        adapter.deleteEnabled = false;
    }
    //endregion

    //region SWIPE REFRESH LAYOUT implementation
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::clearAndReload;

    final void clearAndReload() {
        // LoadFilesTask appends to the shared list instead of replacing it, so without this clear
        // a pull-to-refresh would duplicate every row.
        fontFiles.clear();
        adapter.notifyDataSetChanged();
        loadFontFiles();
    }
    //endregion

    private void loadFontFiles(){
        loadTask = new LoadFilesTask(this);
        loadTask.execute();
        // The spinner stops in whichever show method onPostExecute picks; all three set refreshing
        // to false.
        refresher.setRefreshing(true);
    }
    private void showEmptyState(){
        appBar.setExpanded(true);
        refresher.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.text_no_downloaded_font);
    }
    private void showErrorState(){
        refresher.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.text_error_404);
    }
    private void showFontList(){
        refresher.setRefreshing(false);
        statusView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
    }

    /*
     *
     * AsyncTasks have to be implemented to load/delete files from disk
     *
     */

    //region Asynchronous operations
    static final class LoadFilesTask extends AsyncTask<Void, Void, Boolean>{

        private final WeakReference<ManagerFragment> fragmentRef;

        LoadFilesTask(ManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... nil) {
            return loadFiles();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Access fragment pointer via the weak reference
            final ManagerFragment fragment = fragmentRef.get();
            // A true result with an empty list means the directory is missing or has no entries. A
            // false result means an exception or a count mismatch, and shows the error state.
            if(result){
                //If successful...
                if(ManagerFragment.fontFiles.size()==0){
                    //If no files where found, update the UI empty state
                    fragment.fab.setVisibility(View.GONE);
                    fragment.fabLabel.setVisibility(View.GONE);
                    fragment.showEmptyState();
                } else {
                    //If files where found, update the UI recycler view list
                    fragment.fab.setVisibility(View.VISIBLE);
                    fragment.fabLabel.setVisibility(View.VISIBLE);
                    fragment.showFontList();
                }
            } else {
                //If failed to load files...
                fragment.fab.setVisibility(View.GONE);
                fragment.fabLabel.setVisibility(View.GONE);
                fragment.showErrorState();
            }
        }

        private Boolean loadFiles() {
            int loadResult = 0;
            int filesToLoad = 0;
            try {
                if(!isCancelled()){
                    final String path = AppUtils.getFontsDirectory();
                    File fontDir = new File(path);
                    File[] files = fontDir.listFiles();
                    //A missing fonts directory counts as an empty list
                    filesToLoad = files != null ? files.length : 0;

                    //Normal load
                    if (fontDir.exists() && fontDir.isDirectory()){
                        // Entries are appended to the shared list. clearAndReload empties it
                        // before a reload.
                        for(File f : files){

                            //Iterating over a list of files and creating FontFile objects that hold
                            //the file's name, its size and last modified date.
                            final FontFile fontFile = new FontFile(
                                    f.getName(), f.length(), f.lastModified());

                            //Add files to the list until all is complete
                            if(ManagerFragment.fontFiles.add(fontFile)){
                                loadResult++;
                            }
                        }
                    }

                    String.format(Locale.US, "FontFile added: %d FontFile size: %d", loadResult, filesToLoad);
                    AppUtils.noOp();
                    // Success needs every listed entry to be added; for example, 3 listed and 3
                    // added gives true. Subdirectories count as entries too. A missing or empty
                    // directory gives 0 == 0, so it reports success and shows the empty state.
                    return loadResult == filesToLoad;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String.format("Exception: %s", e.toString());
                AppUtils.noOp();
                return false;
            }
            // Reached only when the task was cancelled before the listing started.
            return false;
        }
    }

    /**
     * The position indexes fontFiles twice: once to build the path, and again on success to remove
     * the entry.
     */
    static final class DeleteFileTask extends AsyncTask<Void, Void, Boolean>{

        int position;
        private final WeakReference<ManagerFragment> fragmentRef;

        DeleteFileTask(ManagerFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... nil) {
            return deleteFile();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Access fragment pointer via the weak reference
            final ManagerFragment fragment = fragmentRef.get();
            // Re-enabled on every row whether or not the delete worked. On failure the row stays in
            // place and can be deleted again.
            fragment.adapter.deleteEnabled = true;
            fragment.adapter.notifyDataSetChanged();
            if(result) {
                // The entry is removed only after the file itself was deleted, which keeps the
                // list in step with the disk.
                ManagerFragment.fontFiles.remove(position);
                fragment.adapter.notifyItemRemoved(position);
                fragment.adapter.notifyItemRangeChanged(position, fragment.adapter.getItemCount());
                fragment.layoutManager.scrollToPositionWithOffset(position, ManagerFragment.fontFiles.size());
                // Deleting the last remaining font switches to the empty state and hides the
                // delete-all controls.
                if(ManagerFragment.fontFiles.size()==0){
                    fragment.fab.setVisibility(View.GONE);
                    fragment.fabLabel.setVisibility(View.GONE);
                    fragment.showEmptyState();
                }
            }
        }

        private Boolean deleteFile() {
            boolean result = false;
            try {
                if(!isCancelled()){
                    final String path = AppUtils.getFontsDirectory();
                    // The name is appended to the directory string with no separator, so the
                    // directory from AppUtils.getFontsDirectory() must already end with one.
                    final String filePath = String.format("%s%s",path, fontFiles.get(position).name);
                    File file;

                    //Normal delete
                    file = new File(filePath);
                    // isFile excludes directories. A path with no file behind it falls through to
                    // the legacy-path retry.
                    if (file.exists() && file.isFile()){

                        result = file.delete();

                        return result;
                    }//Workaround for wrong parent path
                    else if(filePath.contains("/storage/emulated/0")) {
                        // Only the volume prefix changes. For example,
                        // /storage/emulated/0/Fonts/a.ttf becomes
                        // /storage/emulated/legacy/Fonts/a.ttf.
                        final String altFilePath = filePath.replace("/storage/emulated/0/", "/storage/emulated/legacy/");
                        file = new File(altFilePath);

                        if (file.exists() && file.isFile()){

                            result = file.delete();
                            return result;
                        }
                    }

                    // Neither path named an existing file.
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String.format("Exception: %s", e.toString());
                AppUtils.noOp();
                return false;
            }
            return false;
        }
    }

    static final class DeleteAllFilesTask extends AsyncTask<Void, Void, Boolean>{

        private final WeakReference<ManagerFragment> fragmentRef;

        DeleteAllFilesTask(ManagerFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... nil) {
            return deleteAllFiles();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Access fragment pointer via the weak reference
            final ManagerFragment fragment = fragmentRef.get();
            // The fab and its label are hidden for either result. On failure the error state is
            // shown, not the files that remain.
            fragment.adapter.deleteEnabled = true;
            fragment.fab.setVisibility(View.GONE);
            fragment.fabLabel.setVisibility(View.GONE);
            if(result) {
                // The shared list empties with the folder, so a saved state lists no deleted file.
                ManagerFragment.fontFiles.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.showEmptyState();
            } else {
                fragment.showErrorState();
            }
        }

        private Boolean deleteAllFiles() {
            int deletedCount = 0;
            int fileCount = 0;
            try {
                if(!isCancelled()){
                    String path = AppUtils.getFontsDirectory();
                    File fontDir = new File(path);
                    File[] files;
                    //Normal delete
                    if (fontDir.exists() && fontDir.isDirectory()){
                        files = fontDir.listFiles();
                        // fileCount counts the entries found and deletedCount counts those
                        // deleted, so success needs them equal. For example, 4 found and 3 deleted
                        // gives false. File.delete fails on a non-empty subdirectory, so one
                        // counts as a failure.
                        fileCount = files.length;
                        for (File file : files) {
                            //Delete all items in the parent folder
                            if (file.delete()) {
                                //Count how many files where deleted
                                deletedCount++;
                            }//per file
                        }//per file
                    }//Workaround for wrong parent path
                    else if(path.contains("/storage/emulated/0/")) {
                        // The legacy path is tried only when the primary directory does not exist.
                        path = path.replace("/storage/emulated/0/", "/storage/emulated/legacy/");
                        File fontDir2 = new File(path);
                        if (fontDir2.exists() && fontDir2.isDirectory()){
                            files = fontDir2.listFiles();
                            fileCount = files.length;
                            for (File file : files) {
                                //Delete all items in the parent folder
                                if (file.delete()) {
                                    //Count how many files where deleted
                                    deletedCount++;
                                }//per file
                            }//per file
                        }
                    }
                    String.format(Locale.US, "deleted: %d size: %d", deletedCount, fileCount);
                    AppUtils.noOp();

                    // When neither directory exists, 0 == 0 reports success.
                    return deletedCount == fileCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String.format("Exception: %s", e.toString());
                AppUtils.noOp();
                return false;
            }
            return false;
        }
    }
    //endregion

    interface FontInteractionListener{
        /**
         * Must be implemented by the host context; this is checked when the fragment attaches.
         */
        void onFontSelected(String fileName);
    }

}
