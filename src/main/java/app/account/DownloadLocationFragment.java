/*
 * Lets the user browse directories, create folders, and pick one as the download location, which
 * is saved in the default shared preferences. Each fragment lists one directory's entries, sorted,
 * through DirectoryAdapter. Tapping a readable folder pushes a new fragment with depth one higher,
 * so depth counts how many browser fragments to pop when a choice is applied or the root is
 * switched. Before the choice is saved, the directory is tested for write access with a throwaway
 * folder and file. Static helpers open, write and close files for that test and for the marker
 * file written into new folders.
 */
package app.account;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.DividerItemDecoration;

import com.prinorel.android.R;
import com.prinorel.recyclerview.EmptyRecyclerView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

public class DownloadLocationFragment extends BaseFragment {
    private Button downloadButton;
    /**
     * Filled and sorted in onCreate, read by the adapter, and listed again after a folder is
     * created.
     */
    private File[] files;
    private File directory = null;
    /**
     * When set, replaces the directory name as the screen title.
     */
    private String title = null;
    private EmptyRecyclerView recyclerView = null;
    /**
     * Number of browser fragments stacked up to and including this one; it is 1 unless the depth
     * constructor is used.
     */
    private int depth = 1;

    /**
     * Leaves directory null and, unlike the other constructors, does not enable the options menu.
     */
    public DownloadLocationFragment() {
        setRetainInstance(true);
    }

    @Override
    public int getContainerId() {
        return R.id.AccountPreferences;
    }

    // Appends " (n)" to the default name until no entry of the directory has that name
    public String generateUniqueName() {
        String result = getString(R.string.dialog_download_location_folder_value);
        int collisions = 0;
        // The bound grows with each collision, so the loop goes on only while the last candidate
        // clashed. Example with default X where X and X (1) exist: index 0 clashes (collisions 1),
        // index 1 clashes (collisions 2), index 2 gives X (2), which is free, and the loop ends.
        for (int index = 0; index <= collisions; index++) {
            String candidate = getString(R.string.dialog_download_location_folder_value);
            if (index != 0) {
                candidate = candidate + " (" + index + ")";
            }
            File[] existing = this.files;
            int length = existing.length;
            int fileIndex = 0;
            while (true) {
                if (fileIndex < length) {
                    if (existing[fileIndex].getName().equals(candidate)) {
                        collisions++;
                        break;
                    }
                    fileIndex++;
                } else {
                    // A candidate that matched no entry becomes the result, and collisions stays
                    // the same, so the loop stops here.
                    result = candidate;
                    break;
                }
            }
        }
        return result;
    }

    private void applyDownloadLocation() {
        int i = 0;
        boolean writable = false;
        // Probe write access with a temporary folder and file that are removed again
        File probeFolder = new File(this.directory, UUID.randomUUID().toString());
        File probeFile = new File(probeFolder, UUID.randomUUID().toString());
        try {
            // canWrite alone is not trusted; the folder must really be created and a file written
            // into it. Any exception leaves the flag false.
            if (this.directory.canWrite() && probeFolder.mkdirs()) {
                writeFile(probeFile, "Recorder");
                writable = true;
            }
        } catch (Exception ignored) {
        } finally {
            // The file is deleted before its folder because File.delete cannot remove a directory
            // that still has entries.
            deleteFile(probeFile);
            deleteFile(probeFolder);
        }
        if (writable) {
            // The absolute path is stored, then every browser level is popped, returning to the
            // screen that opened the first one.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("com.prinorel.android.PREF_DOWNLOAD_LOCATION", this.directory.getAbsolutePath()).apply();
            while (i < this.depth) {
                getNavigationActivity().goBack();
                i++;
            }
            return;
        }
        getNavigationActivity().showMessage(getString(R.string.dialog_text_download_create_folder_failed));
    }

    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_download_create_folder_title));
        builder.setMessage(getString(R.string.dialog_download_create_folder_text));
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        // The field starts with a name that no current entry uses.
        editText.setText(generateUniqueName());
        editText.requestFocus();
        editText.setTextColor(Color.BLACK);
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = editText.getText().toString();
                // A blank name creates nothing, but the list is still refreshed below.
                if (name.trim().length() > 0) {
                    // Slashes are removed so the name stays one path component inside the current
                    // directory.
                    name = name.replace("/", "");
                    File folder = new File(DownloadLocationFragment.this.directory, name);
                    // The marker is written into the new folder to show it is writable, then
                    // deleted in finally, leaving the folder empty.
                    File marker = new File(folder, "RecorderDirectory");
                    try {
                        if (folder.exists()) {
                            getNavigationActivity().showMessage(getString(R.string.dialog_text_download_create_folder_exists));
                        } else if (folder.mkdir()) {
                            DownloadLocationFragment.writeFile(marker, "Recorder");
                            // The listing is read and sorted again so the new folder appears in
                            // the list.
                            DownloadLocationFragment.this.files = DownloadLocationFragment.this.directory.listFiles();
                            if (DownloadLocationFragment.this.files == null) DownloadLocationFragment.this.files = new File[0];
                            Arrays.sort(DownloadLocationFragment.this.files);
                            DownloadLocationFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            getNavigationActivity().showMessage(getString(R.string.dialog_text_download_create_folder_failed));
                        }
                    } catch (IOException ignored) {
                        // If writing the marker fails, the new folder is deleted where possible
                        // and the failure message is shown.
                        DownloadLocationFragment.deleteFile(folder);
                        getNavigationActivity().showMessage(getString(R.string.dialog_text_download_create_folder_failed));
                    } finally {
                        DownloadLocationFragment.deleteFile(marker);
                    }
                }
                DownloadLocationFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    private void openDownloadFolder() {
        // All browser levels are popped, then a fresh root with depth 1 is pushed for the
        // app-named folder under external storage, created if missing so it can be chosen.
        for (int i = 0; i < this.depth; i++) {
            getNavigationActivity().goBack();
        }
        File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        appFolder.mkdirs();
        getNavigationActivity().showFragment(new DownloadLocationFragment(appFolder));
    }

    private void openExternalStorage() {
        for (int i = 0; i < this.depth; i++) {
            getNavigationActivity().goBack();
        }
        // Same reset, rooted at the external storage directory with a title taken from a string
        // resource.
        getNavigationActivity().showFragment(new DownloadLocationFragment(Environment.getExternalStorageDirectory(), getString(R.string.intro_fragment_3_title)));
    }

    /**
     * Null input returns false and exceptions are swallowed, so calls in finally blocks can't
     * throw.
     */
    private static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            return file.delete();
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void closeOutputStreamQuietly(OutputStream outputStream) {
        closeQuietly(outputStream);
    }

    private static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        // An existing path must be a writable regular file; a missing file gets its parent folders
        // created first.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            } else if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parentFile = file.getParentFile();
            // A false result from mkdirs is accepted when the parent already exists as a
            // directory.
            if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Directory '" + parentFile + "' could not be created");
            }
        }
        // The flag is the append mode of FileOutputStream; false truncates.
        return new FileOutputStream(file, append);
    }

    private static void writeString(String str, OutputStream outputStream, Charset charset) throws IOException {
        if (str != null) {
            // A null string writes nothing, and a null charset falls back to the platform default.
            if (charset == null) {
                charset = Charset.defaultCharset();
            }
            outputStream.write(str.getBytes(charset));
        }
    }

    private static void writeStringToFile(File file, String str, Charset charset, boolean append) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = openOutputStream(file, append);
            writeString(str, fileOutputStream, charset);
            // The explicit close lets close errors propagate; the quiet close in finally handles
            // only the failure path.
            fileOutputStream.close();
        } finally {
            closeOutputStreamQuietly(fileOutputStream);
        }
    }

    public static void writeFileWithCharset(File file, CharSequence charSequence, Charset charset, boolean append) throws IOException {
        writeStringToFile(file, charSequence == null ? null : charSequence.toString(), charset, append);
    }

    /**
     * Always overwrites, using the platform default charset.
     */
    private static void writeFile(File file, CharSequence charSequence) throws IOException {
        writeFileWithCharset(file, charSequence, Charset.defaultCharset(), false);
    }

    public DownloadLocationFragment(File file) {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        this.directory = file;
    }

    public DownloadLocationFragment(File file, String title) {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        this.directory = file;
        this.title = title;
    }

    /**
     * Used when opening a subfolder; depth carries the number of levels to pop back through.
     */
    public DownloadLocationFragment(File file, int depth) {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        this.directory = file;
        this.depth = depth;
    }

    @Override
    public String getTitle() {
        // Without an explicit title, the directory's own name is shown.
        return this.title != null ? this.title : this.directory.getName();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arrays.sort orders entries by File.compareTo, which compares path names.
        this.files = this.directory.listFiles();
        if (this.files == null) this.files = new File[0];
        Arrays.sort(this.files);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_download_location, menu);
        // The shared menu's Help and Search entries are hidden on this screen.
        menu.findItem(R.id.Help).setVisible(false);
        menu.findItem(R.id.Search).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_download_location, viewGroup, false);
        this.recyclerView = (EmptyRecyclerView) inflate.findViewById(R.id.RecyclerView);
        this.downloadButton = (Button) inflate.findViewById(R.id.DownloadButton);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(new DirectoryAdapter());
        // The empty view shows when the directory has no entries.
        this.recyclerView.setEmptyView((TextView) inflate.findViewById(R.id.Empty));
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadLocationFragment.this.applyDownloadLocation();
            }
        });
        return inflate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Three menu items map to switching to the app folder, creating a folder, and switching to
        // external storage; any other item goes to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId != R.id.DownloadLocationFromExternalStorage) {
            if (itemId != R.id.DownloadLocationNewFolder) {
                if (itemId != R.id.DownloadLocationToSaveTv) {
                    return super.onOptionsItemSelected(menuItem);
                }
                openDownloadFolder();
                return true;
            }
            showCreateFolderDialog();
            return true;
        }
        openExternalStorage();
        return true;
    }

    /**
     * getItemCount reports the entry count, onCreateViewHolder inflates a row holder, and
     * onBindViewHolder binds the entry at position i.
     */
    private class DirectoryAdapter extends RecyclerView.Adapter<FileViewHolder> {
        @Override
        public int getItemCount() {
            return DownloadLocationFragment.this.files.length;
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_folder, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FileViewHolder fileViewHolder, int i) {
            fileViewHolder.bind(DownloadLocationFragment.this.files[i]);
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private File file;
        private TextView nameView;

        public FileViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(android.R.id.text1);
            this.nameView.setOnClickListener(this);
        }

        public void bind(File file) {
            this.file = file;
            updateView();
        }

        private void updateView() {
            this.nameView.setText(this.file.getName());
            if (this.file.isDirectory()) {
                // Directories get a folder icon and all other entries another icon.
                this.nameView.setCompoundDrawablesWithIntrinsicBounds(DownloadLocationFragment.this.getResources().getDrawable(R.drawable.ic_baseline_folder_24dp), null, null, null);
            } else {
                this.nameView.setCompoundDrawablesWithIntrinsicBounds(DownloadLocationFragment.this.getResources().getDrawable(R.drawable.ic_settings_24dp), null, null, null);
            }
        }

        @Override
        public void onClick(View view) {
            openFolder();
        }

        private void openFolder() {
            // Only readable directories open; tapping a file or an unreadable folder does nothing.
            if (this.file.isDirectory() && this.file.canRead()) {
                // The child fragment gets depth plus one, so applying a choice from it pops the
                // whole chain.
                DownloadLocationFragment.this.getNavigationActivity().showFragment(new DownloadLocationFragment(this.file, DownloadLocationFragment.this.depth + 1));
            }
        }
    }
}
