package com.garvarel.common.event

import com.garvarel.basic.base.BaseEvent

/**
 * 激励视频广告开始展示
 */
class RewardVideoAdShownEvent : BaseEvent<Unit>()

/**
 * 激励视频广告播放完成并获得奖励
 */
class RewardVideoAdCompleteEvent : BaseEvent<Unit>()
