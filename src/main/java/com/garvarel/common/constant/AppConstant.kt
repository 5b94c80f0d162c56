package com.garvarel.common.constant

import com.garvarel.basic.util.DataStoreUtil
import kotlinx.coroutines.runBlocking

object AppConstant {

    /**
     * 判断当前是否是生产环境
     */
    fun isProductEnvironment(): Boolean {
        // Blocks the caller until read; a missing key means production.
        return runBlocking {
            DataStoreUtil.getValue("KEY_ENVIRONMENT_FLAG", true)
        }
    }
}
