package com.garvarel.red.interfaces

/**
 * 超级红包主弹窗（下载、体验任务）。
 * It has the video task dialog's members; the SDK tells the two apart by the declared type: a
 * primary dialog's video step shows the download video ad, and its close offers the video task.
 */
interface ISuperRedPrimaryDialog : ISuperRedVideoTaskDialog
