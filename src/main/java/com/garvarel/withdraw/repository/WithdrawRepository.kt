/*
 * Wraps the withdraw module's HTTP calls, giving each kind of call its own HttpRequest. Loaded
 * account info is cached in a StateFlow for observers. Record pages flow through a PagingData
 * built on loadRecordPage. submitWithdraw sends an amount stored earlier by setPendingAmount and
 * clears it only after the server returns data, so callers must set that amount before submitting.
 */
package com.garvarel.withdraw.repository

import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.withdraw.bean.WithdrawAccountInfoVo
import com.garvarel.withdraw.http.HttpApiWithdraw
import com.misano.lib.httpktx.request.HttpRequest
import com.misano.lib.paging.PagingData
import com.misano.lib.paging.PagingSource
import com.misano.lib.paging.create
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 提现数据：账户信息（含档位）、提现记录、提交提现、提现规则
 */
class WithdrawRepository {

    /**
     * Created on first use, so HttpManager is not asked for the API until the first request runs.
     */
    private val api: HttpApiWithdraw by lazy { HttpManager.createApi(HttpApiWithdraw::class.java) }

    private val configRequest: HttpRequest by createHttpRequest()
    private val recordRequest: HttpRequest by createHttpRequest()
    private val submitRequest: HttpRequest by createHttpRequest()
    private val ruleRequest: HttpRequest by createHttpRequest()

    private val accountInfoFlowInner = MutableStateFlow<WithdrawAccountInfoVo?>(null)

    /**
     * 账户信息，加载前为 null
     */
    val accountInfoFlow: StateFlow<WithdrawAccountInfoVo?> = accountInfoFlowInner.asStateFlow()

    /**
     * 提现记录分页，页码从1开始
     */
    private val recordPaging: PagingData by lazy {
        create { page -> loadRecordPage(page) }
    }

    /**
     * 提现前视频给出的金额（分），提交时带上，提交后清零
     */
    private var pendingAmount = 0

    fun getRecordPaging(): PagingSource = recordPaging.asSource()

    fun setPendingAmount(amount: Int) {
        pendingAmount = amount
    }

    /**
     * 加载账户信息（含提现档位）。A failed request keeps the last info.
     */
    suspend fun fetchWithdrawConfig(): WithdrawAccountInfoVo? {
        // A failed load and a successful response whose data is null both exit here without
        // touching accountInfoFlowInner, so observers keep the previous value.
        val info = configRequest.load(block = {
            api.loadWithdrawConfig()
        }).getOrNull()?.data ?: return null
        accountInfoFlowInner.value = info
        return info
    }

    /**
     * 加载下一页记录
     */
    suspend fun fetchRecordList() {
        recordPaging.loadNext()
    }

    /**
     * 从第一页重新加载记录
     */
    suspend fun refreshRecordList() {
        recordPaging.refresh()
    }

    /**
     * A failed page counts as empty, so the paging keeps its current page.
     */
    private suspend fun loadRecordPage(page: Int): List<Any> {
        // Fetches PAGE_SIZE (20) records per page. The result is typed List<Any> to fit the
        // untyped paging loader, and DataHolder later casts the items to the adapter's data type.
        return recordRequest.load(block = {
            api.loadRecordList(page, PAGE_SIZE)
        }).getOrNull()?.data ?: emptyList()
    }

    /**
     * 提交提现，失败返回 null
     */
    suspend fun submitWithdraw(id: Int): CommonRewardVo? {
        // The amount is read once before the request starts, so a value set while this call is
        // suspended is not part of this request.
        val amount = pendingAmount
        val rewardVo = submitRequest.load(block = {
            api.submitWithdraw(id, amount)
        }).getOrNull()?.data ?: return null
        // Cleared only on success. Example: setPendingAmount(50) followed by a failed submit means
        // the retry still sends amount 50.
        pendingAmount = 0
        return rewardVo
    }

    /**
     * 提现规则文本
     */
    suspend fun fetchRuleText(): String? {
        // Returns null both when the request fails and when the server's data is null; callers
        // cannot tell the two apart.
        return ruleRequest.load(block = {
            api.loadRuleText()
        }).getOrNull()?.data
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
