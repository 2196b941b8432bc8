/*
 * Screen for creating or editing one category of a given type. The category arrives serialized in
 * the arguments, and an id of -1 marks a new one; the user picks a name, an icon from a grid of
 * default plus added category images, and a color from Const.COLORS. onCreate reads the arguments,
 * onViewCreated sets up the toolbar in either host activity, and onActivityCreated fills both
 * grids, preselects the current or first choices and loads same-type categories for the name
 * check. Pressing save runs saveData, which validates the form, writes through DBACategories,
 * records renamed ids in preferences and returns to the previous screen.
 */
package com.fenbevik.obvito.others.category;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenbevik.obvito.BaseFragment;
import com.fenbevik.obvito.Const;
import com.fenbevik.obvito.ExtenisonKt;
import com.fenbevik.obvito.MainActivity;
import com.fenbevik.obvito.PrefUtils;
import com.fenbevik.obvito.R;
import com.fenbevik.obvito.Utils;
import com.fenbevik.obvito.calendar.CalendarInputActivity;
import com.fenbevik.obvito.db.DBACategories;
import com.fenbevik.obvito.db.DataCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * Category Edit.
 */
public class CategoryEditFragment extends BaseFragment implements
        CategoryImageAdapter.RecyclerViewHolder.ItemClickListener,
        CategoryColorAdapter.RecyclerViewHolder.ItemClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate; the two must stay in step.
     */
    private final static String ARGS_DATA = "data";
    private final static String ARGS_TYPE = "type";
    /**
     * Position preselected in both grids for a new category: the first color and the first entry
     * of the combined icon list.
     */
    private final static Integer DEFAULT_INDEX = 0;

    /**
     * Category being edited; saveData writes the form into this same object before inserting or
     * updating it.
     */
    private DataCategory mData;
    /**
     * Category type taken from the arguments; it is copied onto mData and used to load only
     * same-type categories for the name check.
     */
    private int mType = 1;

    private RecyclerView listIcons;
    private RecyclerView listColors;
    private EditText editName;
    private Button buttonSave;

    private CategoryImageAdapter mIconAdapter;
    private CategoryColorAdapter mColorAdapter;

    // 既存カテゴリ（重複チェック用）
    private ArrayList<DataCategory> arrayList =  new ArrayList<>();

    /**
     * Packs the category and its type into the arguments so onCreate can restore them, including
     * when the system recreates the fragment; pass a category with id -1 to create a new one.
     */
    public static Fragment newInstance(int type, DataCategory data) {
        Fragment frag = new CategoryEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_DATA, data);
        args.putInt(ARGS_TYPE, type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            this.mData = (DataCategory) bundle.getSerializable(ARGS_DATA);
            this.mType = bundle.getInt(ARGS_TYPE);
            // Replaces any type stored on the category with the type argument, so the saved row
            // gets the type this screen was opened for.
            this.mData.setType(mType);
        }
    }

    // super.onCreateView()呼ばない
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_edit, null);

        this.listIcons = (RecyclerView) view.findViewById(R.id.listIcons);
        this.listColors = (RecyclerView) view.findViewById(R.id.listColors);
        this.editName = (EditText) view.findViewById(R.id.editName);
        this.buttonSave = (Button) view.findViewById(R.id.buttonSave);

        // Both grids start at four columns; the color grid is switched to five in
        // onActivityCreated.
        listIcons.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        listColors.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setHasOptionsMenu(true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSupportActionBar(toolbar);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getActivity() instanceof CalendarInputActivity) {
            ((CalendarInputActivity) getActivity()).setSupportActionBar(toolbar);
            ((CalendarInputActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An id of -1 means a new category (saveData then inserts instead of updating), so the
        // title falls back to a fixed string instead of a name.
        if (mData.getId() == -1) {
            toolbar.setTitle(R.string.others_category_edit_title);
        } else {
            toolbar.setTitle(mData.getName(getContext()));
        }

        // Recolors the up arrow added by setDisplayHomeAsUpEnabled; SRC_IN keeps the arrow's shape
        // and fills it with the theme icon color.
        toolbar.getNavigationIcon().setColorFilter(ExtenisonKt.getColorIcon(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Icon choices are the default categories followed by user-added images, so DEFAULT_INDEX
        // picks the first default one.
        ArrayList<DataCategory> allImagesDataList = new ArrayList<>();
        List<DataCategory> defaultImages = Utils.getDefaultCategories(getActivity());
        List<DataCategory> addedImages = Utils.getCategoryImages(getContext());
        allImagesDataList.addAll(defaultImages);
        allImagesDataList.addAll(addedImages);
        mIconAdapter = new CategoryImageAdapter(getActivity(), this, allImagesDataList);

        // 初期色設定
        String color = mData.getId() == -1 ? Const.COLORS[0] : mData.getColor();

        listIcons.setAdapter(mIconAdapter);
        ArrayList<String> colors = new ArrayList<>();
        colors.addAll(Arrays.asList(Const.COLORS));

        // 現在の色の位置を探す
        int index = -1;
        if (mData != null) {
            // Linear search by string equality, e.g. a category saved with the fourth entry of
            // Const.COLORS gets index 3; if its color is not in the array, index stays -1 and that
            // is what an existing category passes to setSelectedIndex.
            for (int i=0;i<colors.size();i++) {
                if (colors.get(i).equals(mData.getColor())) {
                    index = i;
                    break;
                }
            }
        }
        mColorAdapter = new CategoryColorAdapter(getActivity(), this, colors);

        // New category: first color and first icon. Existing category: the color position found
        // above and the category's own icon id.
        if (mData.getId() == -1) {
            mColorAdapter.setSelectedIndex(DEFAULT_INDEX);
            mIconAdapter.setSelectedCategoryId(allImagesDataList.get(DEFAULT_INDEX).getCategoryId());
        } else {
            mColorAdapter.setSelectedIndex(index);
            mIconAdapter.setSelectedCategoryId(this.mData.getCategoryId());
        }
        mIconAdapter.setSelectedIndex();
        // Both adapters get the same starting color so the icon previews are tinted like the
        // selected swatch.
        mIconAdapter.setColor(color);
        mColorAdapter.setColor(color);

        listColors.setAdapter(mColorAdapter);
        // Replaces the four-column manager set in onCreateView with five columns.
        listColors.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNameChanged is true only when the typed text differs from the name loaded into
                // the field, so saving with just a new color or icon skips the duplicate-name
                // stop.
                saveData(!editName.getText().toString().equals(mData.getName(getContext())));
            }
        });
        
        // 入力値セット
        editName.setText(mData.getName(getContext()));

        // 重複チェック用カテゴリロード
        DBACategories dbCategories = new DBACategories(getActivity());
        // A template with only the type set is passed to search, loading every category of this
        // type, the edited one included, for the name check in saveData; the database is closed
        // right after.
        dbCategories.readDataBase();
        DataCategory dataCategory = new DataCategory();
        dataCategory.setType(this.mType);
        arrayList = dbCategories.search(dataCategory);
        dbCategories.closeDataBase();

        // Scrolling is posted 50 ms later on the main thread, after this method returns and the
        // newly attached adapters can lay out, so each grid brings its selected entry into view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listColors.smoothScrollToPosition(mColorAdapter.getSelectedIndex());
                listIcons.scrollToPosition(mIconAdapter.getSelectedIndex());
            }
        }, 50);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow delegates to the host's backScreen; the result of super is
        // returned in every case, home included.
        if (id == android.R.id.home) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) (getActivity())).backScreen();
            } else if (getActivity() instanceof CalendarInputActivity) {
                ((CalendarInputActivity) (getActivity())).backScreen();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the edited id is recorded only after the save succeeds, so a refused save
     * stores nothing.
     */
    private void saveData(boolean isNameChanged) {

        // 名称
        if (TextUtils.isEmpty(editName.getText().toString())) {
            // An empty name stops the save with an error on the field; a non-empty name clears any
            // earlier error.
            editName.setError(getString(R.string.others_category_edit_name_empty));
            return;
        }
        editName.setError(null);

        // アイコン
        int categoryId = ((CategoryImageAdapter)listIcons.getAdapter()).getSelectedCategoryId();
        // -1 from the icon adapter means no icon is selected.
        if (categoryId == -1) {
            Utils.dispToastS(getActivity(), getString(R.string.others_category_edit_icon_unselected));
            return;
        }

        // 重複チェック（色・アイコンのみ変更した場合は保存可能）
        for (int i=0;i<arrayList.size();i++) {
            // Names are compared exactly. Example: renaming 'Food' to 'Travel' while another
            // 'Travel' exists shows the dialog and stops; keeping 'Food' and changing only the
            // color passes even though 'Food' itself is in the list.
            DataCategory category = arrayList.get(i);
            if (category.getName(getContext()).equals(editName.getText().toString())) {
                if (isNameChanged) {
                    String message = getString(R.string.others_category_edit_error_duplicated);
                    ExtenisonKt.showAlertDialog(this.requireContext(), "", message, () -> {
                        callback();
                        return Unit.INSTANCE;
                    });
                    return;
                }
            }
        }

        // 色
        String color = ((CategoryColorAdapter)listColors.getAdapter()).getColor();

        // The form values are copied onto mData before the write, so mData holds them even if the
        // insert or update fails.
        this.mData.setName(editName.getText().toString());
        this.mData.setCategoryId(categoryId);
        this.mData.setColor(color);
        // Stored as epoch milliseconds; a new category also takes it as its creation time.
        this.mData.setUpdatedAt(Utils.getNow().getTime().getTime());
        boolean result;
        if (this.mData.getId() == -1) {
            this.mData.setCreatedAt(this.mData.getUpdatedAt());
            result = insertData();
        } else {
            result = updateData();
        }

        if (result) {
            // 項目名に変更があった場合、このカテゴリ項目が違うと知らせないといけない
            if (isNameChanged) {
                PrefUtils instance = PrefUtils.Companion.getInstance(getContext());
                // KEY_CATEGORY_EDITED holds a JSON array of ids as strings, defaulting to an empty
                // array, and each renamed id is added once; for a new category this is the id
                // insertData just set. Example: ["3"] becomes ["3","5"] after renaming id 5, and
                // stays so if id 5 is renamed again.
                String categoryEditId = instance.getValue("KEY_CATEGORY_EDITED", "[]");
                Gson gson = new Gson();
                // Gson reads the JSON string elements into an untyped ArrayList, so ids are held
                // and compared as strings, matching the id + "" conversions below.
                ArrayList<String> ids = gson.fromJson(categoryEditId, new ArrayList<String>().getClass());
                if (!ids.contains(this.mData.getId() + "")) {
                    ids.add(mData.getId() + "");
                    String json = gson.toJson(ids);
                    instance.putValue("KEY_CATEGORY_EDITED", json);
                }
            }

            Utils.dispToastS(getActivity(), getString(R.string.others_category_edit_success));

            // Leaves the screen only after a successful save; on failure the form stays open with
            // an error toast.
            if (getActivity() instanceof MainActivity) {
                (((MainActivity) getActivity())).onBackPressed();
            } else if (getActivity() instanceof CalendarInputActivity) {
                (((CalendarInputActivity) getActivity())).onBackPressed();
            }
        } else {
            Utils.dispToastS(getActivity(), getString(R.string.others_category_edit_ng));
        }
    }

    /**
     * Inserts mData and stores the new row id on it, narrowed to int; any exception is printed and
     * reported as false, and the finally block closes the database either way.
     */
    private boolean insertData() {
        DBACategories dbCategories = new DBACategories(getActivity());
        try {
            dbCategories.loadDataBase();
            long id = dbCategories.insert(this.mData);
            this.mData.setId((int)id);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbCategories.closeDataBase();
        }
        return true;
    }

    /**
     * Same pattern as insertData for an existing row: true once update returns without throwing.
     */
    private boolean updateData() {
        DBACategories dbCategories = new DBACategories(getActivity());
        try {
            dbCategories.loadDataBase();
            dbCategories.update(this.mData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbCategories.closeDataBase();
        }
        return true;
    }

    /**
     * Left empty: the chosen icon is read from the icon adapter's getSelectedCategoryId when
     * saving.
     */
    @Override
    public void onImageClick(View view, DataCategory data) {
    }

    /**
     * Only retints the icon previews; the saved color is read later from the color adapter itself.
     */
    @Override
    public void onColorClick(String color) {
        mIconAdapter.setColor(color);
    }

    /**
     * Action of the duplicate-name dialog; it does nothing, so the form stays as it was.
     */
    private void callback() {}
}
