/*
 * Checks, adds and removes a course or news favourite, and fetches the user's favourite course and
 * news lists. Each public method starts a coroutine through the base class's launch, runs one
 * RetrofitHelper.api request on Dispatchers.IO, and writes the outcome into its own LiveData field
 * once withContext returns. A response code of 200 publishes response.data. Any other code, or a
 * thrown error (first passed to ThrowableDispose.requestFailed), publishes null instead. The
 * methods share no state and need no call order.
 */
package com.fenvivia.app.ui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.personal.FavoriteCourseBean
import com.fenvivia.app.bean.personal.FavoriteNewsBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *  收藏
 */
class FavoritesViewModel : BaseViewModel() {

    /**
     * Null here means the check failed, not that the item is unfavourited, so observers should
     * tell these apart.
     */
    val isFavorites = MutableLiveData<Boolean>()
    val addFavorites = MutableLiveData<String>()
    val cancelFavorites = MutableLiveData<String>()
    val favoritesCourseList = MutableLiveData<BasePageBean<FavoriteCourseBean>>()
    val favoritesNewsList = MutableLiveData<BasePageBean<FavoriteNewsBean>>()

    /**
     * These values pass unchanged as the type argument of every favourite request, and they pick
     * which kind of id favoritesId holds.
     */
    companion object {
        const val TYPE_COURSE = 1 //课程
        const val TYPE_NEWS = 2 //资讯
    }

    /**
     * 获取是否收藏
     * @param type 类型 TYPE_COURSE / TYPE_NEWS
     * @param favoritesId 课程/资讯 id
     */
    fun getIsFavorites(type: Int, favoritesId: String) {
        // Calls are not cancelled or merged, so two quick calls may finish in either order, and
        // the later write wins.
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getIsFavorites(type, favoritesId)
            }
            if (response.code == 200) {
                isFavorites.value = response.data
            } else {
                isFavorites.value = null
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
            isFavorites.value = null
        })
    }

    /**
     * 添加收藏
     * @param type 类型 TYPE_COURSE / TYPE_NEWS
     * @param favoritesId news_id/course_id
     */
    fun addFavorites(type: Int, favoritesId: String) {
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.addFavorites(type, favoritesId)
            }
            if (response.code == 200) {
                addFavorites.value = response.data
                // The toast shows only when the code is 200, so a failure gives no message from
                // this method besides what requestFailed does.
                ToastUtil.show(R.string.favorites_success)
            } else {
                addFavorites.value = null
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
            addFavorites.value = null
        })
    }

    /**
     * 取消收藏
     * @param type 类型 TYPE_COURSE / TYPE_NEWS
     * @param favoritesId news_id/course_id
     */
    fun cancelFavorites(type: Int, favoritesId: String) {
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.cancelFavorites(type, favoritesId)
            }
            if (response.code == 200) {
                cancelFavorites.value = response.data
                ToastUtil.show(R.string.cancel_favorites)
                // 通知收藏列表刷新
                EventBusUtil.post(261, null)
            } else {
                cancelFavorites.value = null
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
            cancelFavorites.value = null
        })
    }

    /**
     * 我的收藏课程
     */
    fun getFavoriteCourseData() {
        // Nothing is passed for paging, so each result fully replaces the previous
        // favoritesCourseList value.
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getFavoritesCourse()
            }
            if (response.code == 200) {
                favoritesCourseList.value = response?.data
            } else {
                favoritesCourseList.value = null
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
            favoritesCourseList.value = null
        })
    }

    /**
     * 我的收藏资讯
     */
    fun getFavoriteNewsData() {
        // Like the course list, each result replaces favoritesNewsList as a whole, and a failure
        // clears it to null.
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getFavoritesNews()
            }
            if (response.code == 200) {
                favoritesNewsList.value = response?.data
            } else {
                favoritesNewsList.value = null
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
            favoritesNewsList.value = null
        })
    }

}
