/*
 * Sums daily_datas amounts per category over a period and lists them through ByCategoryAdapter,
 * and tapping a row opens ByCategoryItemsFragment for that category. In onActivityCreated the
 * fragment reads its arguments and works out the period start from the month-start day in the
 * settings. It then calls setCurrentGraph, which queries the database, builds the list and
 * installs a new adapter. That step uses requireView, so it has to run after onCreateView has
 * inflated the layout.
 */
package com.fenbevik.obvito.report

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.fenbevik.obvito.BaseFragment
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DBASettings
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.db.DataSetting

import java.util.Calendar
import java.util.Date

class ByCategoryFragment : BaseFragment(), ByCategoryAdapter.RecyclerViewHolder.ItemClickListener {
    /**
     * Read from the arguments. When it equals TYPE_ALL, the query ignores the period and covers
     * every date.
     */
    private  var mType = 0
    private var mCategory = 0
    private var mIsAdTest = false
    /**
     * Start of the displayed period. It is passed as epoch milliseconds to the items fragment.
     */
    private var mCurrentDate: Date = Utils.now.time
    private var mAdmobView: AdView? = null

    override fun onItemClick(view: View, data: DataDailyData) {
        //リスト詳細表示

        val fragment: Fragment = ByCategoryItemsFragment.newInstance(data.type, data.categoryId, mCurrentDate.time)
        // Throws if the fragment is not attached. The new fragment is added over
        // android.R.id.content on the back stack, so Back removes it.
        val tran: FragmentTransaction = fragmentManager!!.beginTransaction()
        tran.addToBackStack(null).add(android.R.id.content, fragment, "").commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments both fields keep 0.
        arguments?.let {
            mType = it.getInt(ARG_TYPE, 0)
            mCategory = it.getInt(ARG_CATEGORY_ID, 0)
        }

        val now = Utils.now
        // The period starts on the configured day of the current month, or of the previous month
        // when that day has not come yet.
        val startDay = getSettigDayStartMonth()
        // With a start day of 25, on 10 March the period starts on 25 February, and on 28 March it
        // starts on 25 March. The time of day from now is kept.
        if (now.get(Calendar.DAY_OF_MONTH) < startDay) now.add(Calendar.MONTH, -1)
        now.set(Calendar.DAY_OF_MONTH, startDay)
        mCurrentDate = now.time

        // The type filter for the query is always 0 here. mType only chooses the date range.
        setCurrentGraph(0, now.time)
    }

    /**
     * Any exception is printed and the list is left without an adapter. The database is closed in
     * every case.
     */
    private fun setCurrentGraph(type: Int, date: Date?) {
        val context: Context? = context
        val mGraphDataAdapter = DBADailyDatas(context)

        try {
            var start = date!!.time
            var end = getPeriodLastDate(date).time

            // The range 0 to Long.MAX_VALUE includes every input_date.
            if(mType == TYPE_ALL) {
                start = 0
                end = Long.MAX_VALUE
            }

            mGraphDataAdapter.readDataBase()
            // Sums amounts per category_id. The LEFT JOIN keeps rows whose category is missing.
            // Only columns 1 (sum) and 2 (category id) are read below.
            val cursor = mGraphDataAdapter.queryCursor(
                        "SELECT c.name, SUM(amount) amount, d.category_id, c.color, c._index, c.created_at, c.updated_at, d.input_date "
                        + " FROM daily_datas d "
                        + " LEFT JOIN categories c ON c.id = d.category_id "
                        + " WHERE d.type = ? and d.input_date between ? and ? GROUP BY d.category_id",
                        arrayOf(type.toString(), start.toString(), end.toString())
            )

            val itemList: ArrayList<DataDailyData> = ArrayList<DataDailyData>()
            // A null cursor leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val data = DataDailyData()
                    data.amount = cursor.getLong(1)
                    data.categoryId = cursor.getInt(2)
                    itemList.add(data)
                }
                cursor.close()
            }

            val adapter = ByCategoryAdapter(context!!, this@ByCategoryFragment, itemList)
            val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerCategory)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(activity)
            // Nested scrolling is turned off for this list.
            recyclerView.isNestedScrollingEnabled = false

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mGraphDataAdapter.closeDataBase()
        }
    }

    /**
     * Returns one month after date, minus one millisecond. For example, a start of 25 Feb 10:30
     * gives 25 Mar 10:29:59.999, which is the inclusive upper bound for BETWEEN.
     */
    private fun getPeriodLastDate(date: Date): Date {
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MONTH, 1) // 1か月後
        cal.add(Calendar.MILLISECOND, -1) // 1ミリ秒前
        return cal.time
    }

    /**
     * Returns dayStartMonth from the first settings row. Any exception, such as an empty result or
     * a failed cast, falls back to 1. The settings database is closed either way.
     */
    private fun getSettigDayStartMonth(): Int {
        val mSettingAdapter = DBASettings(context)
        try {
            mSettingAdapter.readDataBase()
            val settingData: DataSetting = mSettingAdapter.findAll()[0] as DataSetting
            return settingData.dayStartMonth
        } catch (e: Exception) {
            return 1
        } finally {
            mSettingAdapter.closeDataBase()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_by_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * Values compared with mType, which is read from ARG_TYPE.
         */
        val TYPE_ALL = 1
        val TYPE_YEAR = 2
        val ARG_TYPE = "type"
        val ARG_CATEGORY_ID = "category_id"

        /**
         * Stores type and category in the arguments, which onActivityCreated reads.
         */
        fun newInstance(type: Int, categoryId: Int): ByCategoryFragment {
            val fragment = ByCategoryFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putInt(ARG_CATEGORY_ID, categoryId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle calls are forwarded to the ad view only when one has been set.
        if (mAdmobView != null) mAdmobView!!.resume()
    }

    override fun onPause() {
        super.onPause()
        if (mAdmobView != null) mAdmobView!!.pause()
    }
}
