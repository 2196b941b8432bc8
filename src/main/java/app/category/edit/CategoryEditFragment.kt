/*
 * Provides a screen that edits an existing category, or creates one of a given type, using a name
 * field, an icon grid (suggestionList with ColorAdapter2) and a palette grid (listView with
 * ColorAdapter). onCreate must run first because it fixes `category` and `type`, which every later
 * step reads. onViewCreated fills both grids and loads `existingCategories`. saveCategory then
 * validates the input, copies the field and grid selections into the same `category` object, and
 * inserts or updates it through CategoryDao. Deletion goes through the companion's deleteCategory,
 * which also detaches daily records from the removed id.
 */
package app.category.edit

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.fenbevik.obvito.Const
import preferences.PreferenceStore
import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.string as StringRes
import app.dialogs.AppUtils
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.ui.base.BaseActivity
import app.ui.base.BaseFragment2
import app.ui.binding.FormBinding
import com.google.gson.Gson
import com.fenbevik.obvito.arch.extensions.createColorStateList
import com.fenbevik.obvito.arch.extensions.getAccentColor
import com.fenbevik.obvito.arch.extensions.getDialogWidth
import com.fenbevik.obvito.arch.extensions.getThemeColor
import com.fenbevik.obvito.arch.extensions.showConfirmDialog
import com.fenbevik.obvito.arch.extensions.showTwoButtonDialog
import com.fenbevik.obvito.ui.input.CalendarInputActivity
import com.fenbevik.obvito.ui.main.MainActivity

/**
 * 項目の編集・新規追加を行うフラグメント
 */
class CategoryEditFragment : BaseFragment2(), ColorAdapter.ColorViewHolder.OnColorSelectedListener {

    /**
     * The object being edited. saveCategory mutates it in place, and insertCategory writes the new
     * row id back into it.
     */
    private var category: Category? = null
    /**
     * Category type taken from the arguments, defaulting to 1 when there are none. Bundle.getInt
     * gives 0 if arguments exist without a "type" key.
     */
    private var type: Int = 1

    /**
     * Assigned in onCreateView. Every later method, including updateLayoutWidth, assumes the view
     * has been created.
     */
    private lateinit var binding: FormBinding

    // 重複チェック用にカテゴリ一覧を保持
    private var existingCategories: List<Category> = ArrayList()


    /**
     * Holds the palette strings from Const.COLORS for listView. Its selectedColor is what
     * saveCategory stores as the category color.
     */
    private var iconAdapter: ColorAdapter? = null
    /**
     * Holds the default and range icon entries for suggestionList. Its selected position is saved
     * as the category's categoryId.
     */
    private var colorAdapter: ColorAdapter2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            val args = requireArguments()
            category = args.getSerializable("data") as? Category
            type = args.getInt("type")
            if(category != null){
                // Forces the passed category into the requested type, so a serialized category
                // with another index is saved under this screen's type.
                category?.index = type
            }
        }
        // Opened without a category (the input grid's last tile, the settings row): a new one of
        // this type, which the screen shows and saves as an addition (id -1).
        if (category == null) category = Category(index = type)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflated with attachToParent false, because the fragment manager attaches the returned
        // root itself.
        binding = FormBinding.inflate(inflater, container, false)

        //列数（spanCount）を指定
        binding.suggestionList.layoutManager = GridLayoutManager(activity, 4)

        //列数（spanCount）を指定
        binding.listView.layoutManager = GridLayoutManager(activity, 4)

        // 新規作成時は削除ボタンを非表示にする
        if (category != null && category!!.id == -1L) {
            binding.scanButton.visibility = View.GONE
        }
        return binding.root
    }

    //オプションメニュー追加
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // 保存ボタンの幅を画面サイズに合わせる
        val params = binding.saveButton.layoutParams
        // Sized before the first layout pass, so the new width applies when the view is first
        // measured; updateLayoutWidth repeats this later.
        params.width = requireContext().getDialogWidth()
        val al = activity
        // Only these two hosts install the toolbar as the action bar, so only under them does the
        // home item reach onOptionsItemSelected.
        if(al is MainActivity) {
            al.setSupportActionBar(binding.toolbar)
            al.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }else if(al is CalendarInputActivity){
            al.setSupportActionBar(binding.toolbar)
            al.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        if (category != null && category!!.id == -1L) {
            binding.toolbar.setTitle(StringRes.category_add_title)
        } else {
            binding.toolbar.setTitle(category?.getLocalizedName(context))
        }
        if(context != null) {
            // Toolbarの戻るボタンの色
            binding.toolbar.navigationIcon?.setColorFilter(
                requireContext().getAccentColor(),
                PorterDuff.Mode.SRC_IN
            )
            // scanの色
            binding.scanButton.setColorFilter(
                requireContext().getAccentColor(),
                PorterDuff.Mode.SRC_IN
            )
        }

        // 2. ColorAdapter2のデータをセット
        val defaultCategories = AppUtils.helper.getDefaultCategories(requireContext()).toMutableList()
        val rangeIcons = AppUtils.helper.getCategoryIcons(requireContext())
        // Icons from the range list follow the defaults, and suggestionList shows them in this
        // combined order.
        defaultCategories.addAll(rangeIcons)

        colorAdapter = ColorAdapter2(requireContext(), defaultCategories)
        // A new category starts with the first palette color; an existing one keeps its stored
        // color, which may be null.
        val selectedColor = if(category != null && category!!.id == -1L)Const.COLORS[0] else category?.color
        binding.suggestionList.adapter = colorAdapter

        val colors = ArrayList<String>()
        colors.addAll(Const.COLORS)
        // For example, a stored color equal to Const.COLORS[2] gives 2. A color missing from the
        // palette, or a null color, gives -1.
        val selectedCat = colors.indexOfFirst { it == category?.color }

        iconAdapter = ColorAdapter(requireContext(), this, colors)
        // categoryIdベースの選択判定（色IDではなくカテゴリIDで判定）
        if(category != null && category!!.id == -1L) {
            iconAdapter?.selectedPosition = 0
            // A new category preselects the first default entry's categoryId, so the combined list
            // must hold at least one entry here.
            colorAdapter?.setSelectedPosition(defaultCategories[0].categoryId)

        }else{
            iconAdapter?.selectedPosition = selectedCat
            category?.let { colorAdapter?.setSelectedPosition(it.categoryId) }
        }
        // Needed because the selection was set after the adapter was attached to suggestionList.
        colorAdapter?.notifyDataSetChanged()
        // 確定コードの色を色アダプタにも連携
        if (selectedColor != null) {
            // Both adapters start with the same color; onColorSelected keeps ColorAdapter2 in step
            // afterwards.
            colorAdapter?.setSelectedColor(selectedColor)
            iconAdapter?.selectedColor = selectedColor
        }
        binding.listView.adapter = iconAdapter



        // 3. GridLayoutManagerの設定
        val spanCount = 5
        // Replaces the 4-column manager set in onCreateView, so the palette grid shows 5 columns.
        binding.listView.layoutManager = GridLayoutManager(activity, spanCount)

        binding.inputField.setText(category?.getLocalizedName(context))

        // 重複チェック用のデータを取得しておく
        val dao = CategoryDao(requireActivity())
        // The criteria object carries only the type as its index. The list returned includes the
        // category being edited, which is why saveCategory treats a name match as an error only
        // when the name changed.
        val criteria = app.obvito.db.Category()
        criteria.index = type
        existingCategories = dao.getCategories(criteria)

        // 選択されたアイテムまでスクロール（Handlerで実行）
        val scrollHandler = Handler(Looper.getMainLooper())
        // Posting to the main looper lets both RecyclerViews finish their first layout before
        // scrolling to the selected items.
        scrollHandler.postDelayed({ scrollToSelection() }, 50) // light delay for layout completion


        setupClickListeners()


        binding.saveButton.backgroundTintList = createColorStateList(
            requireContext().getThemeColor(AttrRes.navigationBackground)
        )
    }

    //色が選択された際のリスナー
    override fun onColorSelected(color: String) {
        // Forwards the palette choice to the icon adapter, so it holds the color that will be
        // saved.
        colorAdapter?.setSelectedColor(color)
    }

    private fun setupClickListeners() {
        // 保存ボタン: 名前が変更されている場合のみ重複チェックを行う
        binding.saveButton.setOnClickListener {
            // For example, editing "Food" and saving "Food" again passes false, so the duplicate
            // loop will not flag the category's own name.
            saveCategory(binding.inputField.text.toString() != category?.getLocalizedName(context))
        }
        binding.scanButton.setOnClickListener { showDeleteConfirm() }
    }
    private fun showDeleteConfirm() {
        requireContext().showTwoButtonDialog(
            getString(StringRes.delete_confirm_title),
            getString(StringRes.delete_confirm_message),
            getString(StringRes.delete_confirm_positive),
            getString(StringRes.delete_confirm_negative),
            {
                // The delete runs before leaving the screen, and only a BaseActivity host is asked
                // to go back.
                deleteCategory(activity, category)
                (activity as? BaseActivity)?.handleBackPress()
            }
        )
    }

    /* 保存ボタン押下 */
    private fun saveCategory(isForce: Boolean) {
        // 入力チェック
        if (TextUtils.isEmpty(binding.inputField.text.toString())) {
            binding.inputField.setError(getString(StringRes.error_name_empty))
            return
        }
        binding.inputField.setError(null)
        // 選択チェック
        val adapter = if(binding.suggestionList.adapter is ColorAdapter2) binding.suggestionList.adapter as ColorAdapter2 else  null
        // A value of -1 means no icon is selected; any other value is used directly as categoryId
        // below.
        val selectedPosition = adapter?.getSelectedPosition() ?: -1
        if (selectedPosition == -1) {
            AppUtils.helper.showToast(activity, getString(StringRes.error_icon_not_selected))
            return
        }
        // 名前が変更されていて、既存の項目と名前が一致する場合はエラー
        for (i in existingCategories.indices) {
            // Checks every existing name. The first match stops the save only when isForce is set,
            // and shows a message with an empty title and no-op buttons.
            val clsItem = existingCategories[i]
            if (clsItem.getLocalizedName(context) == binding.inputField.text.toString()) {
                if(isForce) {
                    requireContext().showConfirmDialog(
                    "", // タイトル
                    getString(StringRes.error_name_duplicated), // メッセージ
                    false,
                    { },
                    { }
                )
                    return
                }
            }
        }

        // 選択された色を取得
        val currentAdapter = binding.listView.adapter
        // A null color leaves the category's current color unchanged.
        val selectedColor= if(currentAdapter is ColorAdapter)  currentAdapter.selectedColor else  null
// 2. Categoryオブジェクトに入力内容を反映
        category?.name = binding.inputField.text.toString()
        category?.categoryId = selectedPosition
        if (selectedColor != null) {
            category?.color = selectedColor
        }
        // The value comes from AppUtils.helper.getStartOfToday(), so every save on the same day
        // carries the same stamp.
        category?.updatedAt = AppUtils.helper.getStartOfToday().time.time
        val isCreate : Boolean
        if(category != null && category!!.id == -1L){
            // A new category gets a createdAt equal to its first updatedAt.
            category!!.createdAt = category!!.updatedAt
        // 3. DB保存処理
             isCreate = insertCategory()
        }else{
             // 3. DB保存処理
             isCreate = updateCategory()
        }
        // This flag is true for any successful insert or update, not only for creation.
        if(isCreate) {
            if(isForce) {
                //データが更新されたことをIDで管理
                val pref = PreferenceStore.getInstance(requireContext())
                // The stored value is a JSON array of id strings and defaults to an empty array. It is
                // written only after a successful save, so a new category is recorded under its new id.
                val json = pref.getString("KEY_CATEGORY_EDITED", "[]")
                val gson = Gson()
                // Gson parses the stored array into a raw ArrayList; its entries are the id
                // strings written below, such as "12".
                val mataCategory = gson.fromJson(json, ArrayList::class.java) as ArrayList<String>
                // Each id is stored at most once, no matter how often its name is changed.
                if (!mataCategory.contains("${category?.id}")) {
                    mataCategory.add("${category?.id}")
                    val pref2 = PreferenceStore.getInstance(requireContext())
                    pref2.putString(
                        "KEY_CATEGORY_EDITED",
                        gson.toJson(mataCategory)
                    )
                }
            }
            // 4. 完了通知とアクティビティ終了
            val activity = this.activity
            AppUtils.helper.showToast(
                activity,
                getString(StringRes.save_succeeded)
            )
            // Navigation back happens only under these two hosts; under other hosts the screen
            // stays open after the toast.
            if(activity is MainActivity)activity.onBackPressed()
            else if(activity is CalendarInputActivity) activity.onBackPressed()
        }else{
            AppUtils.helper.showToast(
                activity,
                getString(StringRes.save_failed)
            )
        }
    }

    /**
     * Returns true when there is no category to write, and false only when the DAO throws, after
     * logging the stack trace.
     */
    private fun updateCategory(): Boolean {
        val activity = requireActivity()
        val dao = CategoryDao(activity)
        try {
            if(category != null ) {
                dao.update(category!!)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun insertCategory(): Boolean {
        val activity = requireActivity()

        val dao = CategoryDao(activity)
        try {
            if(category != null ) {
                // The id returned by the insert is written back to the category, so the preference
                // bookkeeping in saveCategory records the new id rather than -1.
                val id = dao.insert(category!!).toInt()
                category?.id = id.toLong()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Re-applies the dialog width to the save button whenever the base class recomputes the layout
     * width.
     */
    override fun updateLayoutWidth() {
        super.updateLayoutWidth()
        // 保存ボタンの幅を調整する
        val params = binding.saveButton.layoutParams
        params.width = requireContext().getDialogWidth()
    }

    companion object {
        /**
         * A null category is allowed; onCreate then builds a new one of the given type.
         */
        fun newInstance(type: Int, category: Category?): Fragment = CategoryEditFragment().apply {
            arguments = Bundle().apply {
                putSerializable("data", category)
                putInt("type", type)
            }
        }

        /**
         * Does nothing without a context. Daily records that pointed at the removed id are moved
         * to category_id 0; this update runs even if the delete threw, because each step has its
         * own try.
         */
        fun deleteCategory(context: Context?, category: Category?) {
            if (context != null) {
                val dao = CategoryDao(context)
                if (category != null) {
                    try {
                        dao.delete(category)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val dbHelper = DatabaseHelper(context)
                try {
                    val sql = "UPDATE daily_datas SET category_id = 0  WHERE category_id = ?"
                    dbHelper.execSql(sql, arrayOf<String?>(category?.id.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun scrollToSelection() {
        // 各アダプターから現在選択中のポジションを取得
        scrollToSelectionInColorAdapter()
        scrollToSelectionInIconAdapter()
    }

    private fun scrollToSelectionInColorAdapter() {
        iconAdapter?.let {
            val position = it.selectedPosition
            // The position is -1 when the stored color is not in the palette: nothing to scroll to.
            if (position >= 0) binding.listView.smoothScrollToPosition(position)
        }
    }


    private fun scrollToSelectionInIconAdapter() {
        colorAdapter?.let {
            val position = it.getSelectedItemPosition() // アイコンアダプターから選択位置を取得
            // Jumps without animation, unlike the palette grid, which scrolls smoothly to its
            // selection.
            binding.suggestionList.scrollToPosition(position)
        }
    }

    /**
     * MainActivity refreshes its fragment and CalendarInputActivity pops back or finishes. The
     * super call's result is returned, so this handler does not itself report the item as
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                val al = activity
                if(al is MainActivity)al.refreshFragment()
                else if(al is CalendarInputActivity)al.popBackOrFinish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
