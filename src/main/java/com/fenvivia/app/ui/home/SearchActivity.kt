/*
 * Lets the user search courses, keeps a newest-first query history saved as JSON in shared
 * preferences, and switches between a history panel and a results panel. initView wires the search
 * box, the clear-history dialog and both lists, and initData then loads the saved history and
 * observes the view model's searchResult. An Enter key search goes through doSearch, which records
 * and saves the query before calling mViewModel.search, while tapping a history entry searches
 * without recording it. Emptying the box brings the history back, and tapping a result opens the
 * course detail unless that course is still updating.
 */
package com.fenvivia.app.ui.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.svideo.common.baseAdapter.decoration.GridItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.KeyBoardUtil
import com.seldato.common.utils.ScreenInfoUtil
import com.seldato.common.utils.StatusBarUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.SearchAdapter
import com.fenvivia.app.adpter.SearchHistoryAdapter
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.ui.course.CourseDetailActivity
import com.fenvivia.app.ui.home.viewmodel.SearchViewModel
import com.fenvivia.app.widget.ConfirmDialog
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    private val mSearchHistoryAdapter : SearchHistoryAdapter by lazy { SearchHistoryAdapter(null) }
    private val mSearchResultAdapter : SearchAdapter by lazy { SearchAdapter(null) }
    private val mSharedPreferences : SharedPreferences by lazy { getSharedPreferences("USER_DATA", Context.MODE_PRIVATE) }
    // Queries are held newest first; initData replaces the whole list with the saved JSON, and
    // duplicates are kept because doSearch inserts without checking.
    var mHistoryList : ArrayList<String> = arrayListOf()
    // Built on the first tap of the delete icon; a positive click empties the list, refreshes the
    // history adapter and overwrites the saved history with an empty JSON array.
    private val mConfirmDialog : ConfirmDialog by lazy{
        val dialog = ConfirmDialog()
        dialog.isCancelable = true
        dialog.initDialog(getString(R.string.clear_history),getString(R.string.confirm_clear_history),object: ConfirmDialog.ClickListener{
            override fun onNegativeClick() {
                dialog.dismiss()
            }

            override fun onPositiveClick() {
                dialog.dismiss()
                mHistoryList.clear()
                mSearchHistoryAdapter.setNewData(mHistoryList)
                val editor = mSharedPreferences.edit()
                editor.putString(HISTORY, Gson().toJson(mHistoryList))
                editor.apply()
            }

        })
        dialog
    }
    private val mViewModel : SearchViewModel by lazy { createViewModel(SearchViewModel::class) }
    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener{finish()}
        topBar.updateBottomDivider(0,0,0,R.color.color_transparent)

        StatusBarUtil.setColor(this, R.color.bg_activity_white)
        edit_search.performClick()
        edit_search.isFocusable = true
        edit_search.requestFocus()
        // The handler acts only on an event whose key code is ENTER, so a null event does nothing;
        // returning false leaves the action unconsumed.
        edit_search.setOnEditorActionListener { _, _, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {//回车键
                //隐藏软键盘
                KeyBoardUtil.closeKeyboard(this)
                if (!TextUtils.isEmpty(edit_search.text)) {
                    doSearch(edit_search.text.toString())
                }
            }
            false
        }
        //搜索框内容变化
        edit_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only an emptied box switches back to history; typing text alone never shows
                // results until a search runs.
                if (TextUtils.isEmpty(edit_search.text)){
                    ll_history.visibility = View.VISIBLE
                    ll_result.visibility= View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //点击删除全部搜索记录
        img_delete_history.setOnClickListener{
            mConfirmDialog.show(supportFragmentManager,TAG)
        }
        rv_search_history.layoutManager = LinearLayoutManager(this)
        rv_search_history.adapter = mSearchHistoryAdapter
        rv_search_result.layoutManager = LinearLayoutManager(this)
        rv_search_result.adapter = mSearchResultAdapter
        // Results get 0.5dp horizontal divider lines, no vertical size, and no divider after the
        // last item.
        val itemDecoration = GridItemDecoration.Builder(this).color(R.color.divide_line).horSize(ScreenInfoUtil.dp2px(this, 0.5f)).verSize(0).isRemoveLastDivider(true).build()
        rv_search_result.addItemDecoration(itemDecoration)


    }

    private fun doSearch(s : String){
        // Inserting at index 0 keeps the list newest first; the adapter receives a copy, so it
        // sees later changes only through another setNewData call.
        mHistoryList.add(0,s)
        mSearchHistoryAdapter.setNewData(mHistoryList.toMutableList())
        //保存历史记录
        val history = Gson().toJson(mHistoryList)
        val editor = mSharedPreferences.edit()
        editor.putString(HISTORY, history)
        editor.apply()
        mViewModel.search(s)
        ll_history.visibility=View.GONE
        ll_result.visibility=View.VISIBLE
    }


    override fun initData() {
        // A null string means nothing was saved yet, so the empty list from the field initializer
        // stays.
        val history = mSharedPreferences.getString(HISTORY, null)
        if (history != null) {
            mHistoryList  = Gson().fromJson(history, object : TypeToken<List<String>>() {}.type)
            mSearchHistoryAdapter.setNewData(mHistoryList.toMutableList())
        }
        mViewModel.searchResult.observe(this,object : Observer<BasePageBean<CourseBean>>{
            override fun onChanged(bean: BasePageBean<CourseBean>?) {
                mSearchResultAdapter.setNewData(bean?.result)
                // The empty view is set after each result, so an empty result list shows
                // layout_empty_search instead of rows.
                mSearchResultAdapter.setEmptyView(R.layout.layout_empty_search,rv_search_result)
                if (mSearchResultAdapter.data.size > 0) {
                    tv_title.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the title's space in the layout.
                    tv_title.visibility = View.INVISIBLE
                }
            }

        })
        //历史标签Item点击
        mSearchHistoryAdapter.setOnItemClickListener { adapter, _, position ->
            KeyBoardUtil.closeKeyboard(this)
            // A history tap fills the box and calls the view model directly, bypassing doSearch,
            // so the query is neither moved to the front nor saved again.
            val data = adapter.data[position] as String
            edit_search.setText(data)
            mViewModel.search(data)
            ll_history.visibility=View.GONE
            ll_result.visibility=View.VISIBLE
        }
        // 搜索结果 Item点击
        mSearchResultAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as CourseBean
            // Courses still being updated show a toast instead of opening, matching the updating
            // label the adapter shows for them.
            if (data.classes.isFinished == 0) {
                ToastUtil.show(R.string.course_developing)
            }else{
                CourseDetailActivity.newInstance(this,data)
            }

        }
    }

    override fun bindLayout(): Int = R.layout.activity_search
    companion object {
        /**
         * Key of the JSON history inside the USER_DATA preferences file.
         */
        private val  HISTORY: String = "history"
        fun newInstance(context: Context) {
            // The intent carries no extras, so the screen always starts with an empty box.
            val intent = Intent(context, SearchActivity::class.java)
            context.startActivity(intent)
        }
    }
}
