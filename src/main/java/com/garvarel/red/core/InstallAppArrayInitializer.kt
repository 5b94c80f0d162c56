/*
 * Creates a new empty SparseArray that maps an int key to a list of installed app entries.
 */
package com.garvarel.red.core

import android.util.SparseArray

import com.garvarel.red.bean.InstalledAppInfo

internal object InstallAppArrayInitializer : (() -> SparseArray<List<InstalledAppInfo>>) {
    override fun invoke(): SparseArray<List<InstalledAppInfo>> = SparseArray()
}
