// Stand-in for the game's backend server (not part of this project): the one user's state and the endpoints
// that read and change it. Each `data` is shaped like the bean the app's interface returns (Gson field names).
package stub.server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

/**
 * One user's state in memory. [call] runs the endpoint of a path on the request's params and returns its
 * `data`; a refused request throws [ApiException].
 */
class UserState {
    /** Global config served by common/global-info; the server applies the same limits. */
    private val config = linkedMapOf(
        "daily_video_limit" to "100",
        "daily_floating_limit" to "20",
        "donate_video_rate" to "50",
        "blessing_config" to "100,1000",
    )

    /** Set by user/cancellation: the server then starts over with a new, unregistered user. */
    var cancelled = false
        private set

    // account
    private var accountCode = ""
    private var inviteCode = ""
    private var inviterCode = ""
    private var registerTime = 0L
    private var nickname: String? = null
    private var wxBound = false
    private var teenagerPassword: String? = null
    private var uploads = 0

    // totals
    private var gold = 0
    private var totalVideoNum = 0
    private var totalConsumeGold = 0
    private var totalRightAnswer = 0
    private var questionCursor = 0
    private var newbieReceived = false
    private var signDays = 0
    private var lastSignDay: LocalDate? = null
    private var catMode = 1
    private var catMoney = 0L
    private var catSettledAt = System.currentTimeMillis()

    // today's counters, reset by rollDay
    private var day = LocalDate.now()
    private var todayVideoNum = 0
    private var dailyClockNum = 0
    private var dailyFloatingNum = 0
    private var freeDraws = FREE_DRAWS
    private var todayDraws = 0
    private var todayPovertyReds = 0
    private var todayWithdraws = 0
    private val receivedTasks = mutableSetOf<Int>()
    private val todayWithdrawnTiers = mutableSetOf<Int>()

    // super red packets, by scene code
    private class Red(val id: Int, val amount: Int, var stage: Int = VIDEO_AD, var videoFlag: Int = 0, var remainVideoNum: Int = 0)
    private val reds = mutableMapOf<Int, Red>()
    private var redCount = 0
    private var completedReds = 0

    // withdraw
    private class Tier(val id: Int, val amount: Int, val sequence: Int, val consume: Int = 0, val videos: Int = 0,
                       val reds: Int = 0, val level: Int = 0)
    private val tiers = listOf(
        Tier(1, 30, sequence = 1),
        Tier(2, 50, sequence = 2, videos = 3),
        Tier(3, 100, sequence = 0, consume = 500, level = 2),
        Tier(4, 500, sequence = 0, videos = 10, reds = 1, level = 3),
    )
    private val withdrawnSequenceTiers = mutableSetOf<Int>()
    private var pendingBonus = 0
    private val records = mutableListOf<Map<String, Any>>()

    private class Task(val type: Int, val name: String, val desc: String, val target: Int, val gold: Int, val finish: () -> Int)
    private val tasks = listOf(
        Task(1, "每日签到", "完成今日签到", 1, 200) { if (lastSignDay == day) 1 else 0 },
        Task(2, "观看视频", "观看5个激励视频", 5, 300) { todayVideoNum },
        Task(3, "幸运转盘", "转动3次幸运转盘", 3, 200) { todayDraws },
        Task(4, "投喂猫咪", "领取10次漂浮气泡", 10, 300) { dailyFloatingNum },
        Task(5, "脱贫红包", "领取1个脱贫超级红包", 1, 500) { todayPovertyReds },
    )

    private val routes: Map<String, (Params) -> Any?> = mapOf(
        // user
        "user/register" to { _ ->
            if (accountCode.isEmpty()) {
                accountCode = "U%08d".format(Random.nextInt(100_000_000))
                inviteCode = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                registerTime = System.currentTimeMillis()
            }
            userInfo()
        },
        "user/info" to { _ -> userInfo() },
        "user/login" to { _ -> userInfo() },
        "user/logout" to { _ -> null },
        "user/cancellation" to { _ -> cancelled = true; null },
        "user/startup" to { _ -> null },
        "user/check-clipboard" to { p ->
            val code = p.str("inviterCode").ifBlank { Regex("[A-Z0-9]{6}").find(p.str("clipboardContent"))?.value.orEmpty() }
            when {
                code.isEmpty() -> Unit
                code == inviteCode -> throw ApiException(1101, "不能绑定自己的邀请码")
                inviterCode.isNotEmpty() -> throw ApiException(1102, "已绑定邀请人")
                else -> inviterCode = code
            }
            null
        },
        "user/bind-wechat" to { p ->
            if (p.str("code").isEmpty()) throw ApiException(1103, "微信授权失败")
            wxBound = true
            nickname = nickname ?: "微信用户$inviteCode"
            null
        },
        "user/bind-phone" to { _ -> null },
        "user/behavior" to ::behavior,
        // common
        "common/user-behavior" to ::behavior,
        "common/exit-app" to { _ -> null },
        "common/global-info" to { _ ->
            val served = config + ("invite_background_url" to System.getProperty("app.server.url") + StubServer.INVITE_BACKGROUND)
            mapOf("globalConfigDtoList" to served.map { (k, v) -> mapOf("configKey" to k, "configValue" to v) })
        },
        "common/upload-file" to { _ -> "${System.getProperty("app.server.url")}files/${accountCode}_${++uploads}.jpg" },
        "common/watch-video" to ::watchVideo,
        // activity tab, turntable, sign-in, daily tasks
        "activity/receive-bubble" to { _ ->
            checkFloatingLimit()
            dailyFloatingNum++
            reward(BUBBLE_GOLD)
        },
        "turntable/config" to { _ -> PRIZES.mapIndexed { i, n -> mapOf("id" to i + 1, "rewardName" to "${n}金币", "rewardNum" to n) } },
        "turntable/rule" to { p -> mapOf("rule" to (RULES[p.int("type")] ?: throw ApiException(1301, "规则不存在"))) },
        "turntable/draw" to { _ ->
            if (freeDraws <= 0) throw ApiException(1302, "今日免费抽奖次数已用完")
            freeDraws--
            draw()
        },
        "sign/info" to { _ ->
            val streak = streak()
            mapOf("signInFlag" to flag(lastSignDay == day), "signInDays" to streak,
                "rewardNum" to SIGN_GOLD[(if (lastSignDay == day) streak - 1 else streak) % SIGN_GOLD.size])
        },
        "sign/sign-in" to { _ ->
            if (lastSignDay == day) throw ApiException(1401, "今日已签到")
            signDays = streak() + 1
            lastSignDay = day
            dailyClockNum++
            reward(SIGN_GOLD[(signDays - 1) % SIGN_GOLD.size])
        },
        "task/daily-list" to { _ ->
            tasks.map {
                val finish = it.finish().coerceAtMost(it.target)
                mapOf("taskType" to it.type, "taskName" to it.name, "taskDesc" to it.desc, "finishNum" to finish,
                    "targetNum" to it.target, "status" to taskStatus(it))
            }
        },
        "task/receive-reward" to { p ->
            val task = tasks.firstOrNull { it.type == p.int("taskType") } ?: throw ApiException(1501, "任务不存在")
            when (taskStatus(task)) {
                0 -> throw ApiException(1502, "任务未完成")
                2 -> throw ApiException(1503, "奖励已领取")
            }
            receivedTasks += task.type
            reward(task.gold)
        },
        // super red packet
        "super-red/info" to { p -> redVo(red(p.int("sceneType"))) },
        "super-red/report" to { p ->
            val red = red(p.int("sceneType"))
            when {
                red.stage == VIDEO_AD && red.videoFlag == 1 -> if (--red.remainVideoNum <= 0) red.stage = AVAILABLE
                red.stage == VIDEO_AD -> red.stage = EXPERIENCE
                red.stage == EXPERIENCE -> red.stage = AVAILABLE
                else -> throw ApiException(1601, "当前阶段无需上报")
            }
            null
        },
        "super-red/receive" to { p ->
            val scene = p.int("sceneType")
            val red = red(scene)
            if (red.stage != AVAILABLE) throw ApiException(1602, "红包还不能领取")
            red.stage = COMPLETE
            completedReds++
            if (scene == SCENE_POVERTY) todayPovertyReds++
            reward(red.amount * 10, remark = red.amount.toString())
        },
        // game, quiz, newbie, teenager
        "game/cat-detail" to { _ -> catDetail() },
        "game/toggle-cat-mode" to { p ->
            val mode = p.int("catMode")
            if (mode != 1 && mode != 2) throw ApiException(1701, "猫咪模式不存在")
            settleCatMoney()
            catMode = mode
            catDetail()
        },
        "answer/question-info" to { _ ->
            val (question, options) = QUESTIONS[questionCursor % QUESTIONS.size]
            mapOf("questionId" to questionCursor + 1L, "questionContent" to question,
                "options" to options.shuffled(Random(questionCursor)))
        },
        "answer/submit" to { p ->
            if (p.int("questionId") != questionCursor + 1) throw ApiException(1801, "题目已更新，请重新作答")
            val right = p.str("option") == QUESTIONS[questionCursor % QUESTIONS.size].second[0]
            questionCursor++
            if (right) totalRightAnswer++
            mapOf("rightFlag" to flag(right), "rewardVo" to if (right) reward(ANSWER_GOLD) else null)
        },
        "newbie/dialogue-list" to { _ -> if (newbieReceived) emptyList() else NEWBIE_DIALOGUES.map { mapOf("dialogueContent" to it) } },
        "newbie/scratch" to { _ ->
            if (newbieReceived) throw ApiException(1901, "新人福利已领取")
            newbieReceived = true
            reward(NEWBIE_GOLD)
        },
        "teenager/turn-on" to { p ->
            if (p.str("password").isEmpty()) throw ApiException(2001, "请输入密码")
            teenagerPassword = p.str("password")
            null
        },
        "teenager/turn-off" to { p ->
            val right = teenagerPassword != null && p.str("password") == teenagerPassword
            if (right) teenagerPassword = null
            flag(right)
        },
        // withdraw
        "withdraw/config" to { _ ->
            mapOf(
                "withdrawConfigVos" to tiers.map {
                    mapOf("id" to it.id, "withdrawAmount" to it.amount, "withdrawAmountDisplay" to yuan(it.amount),
                        "sequence" to it.sequence, "isLimited" to isLimited(it),
                        "hasConsumeGoldCondition" to (it.consume > 0), "requireCurrencyNum" to it.consume,
                        "hasVideoAdNumCondition" to (it.videos > 0), "requireTodayVideoNum" to it.videos,
                        "hasSuperRedCondition" to (it.reds > 0), "requireSuperRedNum" to it.reds,
                        "hasLevelCondition" to (it.level > 0), "requireLevelNum" to it.level)
                },
                "isWithdrawLimited" to (todayWithdraws >= DAILY_WITHDRAWS),
                "hasClockCondition" to true,
                "isClockComplete" to (dailyClockNum >= CLOCK_NUM),
                "requireClockNum" to CLOCK_NUM,
                "completeSuperRedNum" to completedReds,
                "withdrawSequence" to withdrawnSequenceTiers.size + 1,
            )
        },
        "withdraw/submit" to ::submitWithdraw,
        "withdraw/record-list" to { p ->
            val size = p.int("pageSize", 10)
            records.drop((p.int("page", 1) - 1).coerceAtLeast(0) * size).take(size)
        },
        "withdraw/rule" to { _ -> WITHDRAW_RULE },
    )

    fun call(path: String, params: Params): Any? {
        val route = routes[path] ?: throw ApiException(404, "no such path: $path")
        rollDay()
        if (accountCode.isEmpty() && path != "user/register" && path.startsWith("user/")) {
            throw ApiException(401, "用户未注册")
        }
        return route(params)
    }

    /** A new day resets today's counters. */
    private fun rollDay() {
        if (day == LocalDate.now()) return
        day = LocalDate.now()
        todayVideoNum = 0; dailyClockNum = 0; dailyFloatingNum = 0; freeDraws = FREE_DRAWS; todayDraws = 0
        todayPovertyReds = 0; todayWithdraws = 0
        receivedTasks.clear(); todayWithdrawnTiers.clear()
    }

    private fun level() = 1 + totalVideoNum / VIDEOS_PER_LEVEL

    private fun limit(key: String) = config.getValue(key).toInt()

    private fun checkFloatingLimit() {
        if (dailyFloatingNum >= limit("daily_floating_limit")) throw ApiException(1201, "今日领取次数已达上限")
    }

    private fun flag(b: Boolean) = if (b) 1 else 0

    private fun yuan(fen: Int) = "%.2f".format(fen / 100f)

    /** UserInfoBean. */
    private fun userInfo() = mapOf(
        "accountCode" to accountCode, "nickname" to nickname, "exclusiveInviteCode" to inviteCode,
        "registerTime" to registerTime, "gold" to gold, "userLevel" to level(), "todayVideoNum" to todayVideoNum,
        "totalVideoNum" to totalVideoNum, "totalConsumeGold" to totalConsumeGold, "dailyClockNum" to dailyClockNum,
        "totalRightAnswer" to totalRightAnswer, "dailyReceiveFloatingNum" to dailyFloatingNum,
        "dailyLuckyTurntableCount" to freeDraws, "addictionFlag" to flag(teenagerPassword != null),
        "wxBindFlag" to flag(wxBound), "reportEcpmFlag" to 1,
    )

    /**
     * Changes gold by [goldDelta] (a negative one is consumed, its item a decreasing one) and answers a CommonRewardVo with the new totals.
     */
    private fun reward(goldDelta: Int, remark: String? = null, withdrawCheckFlag: Int = 0): Map<String, Any?> {
        gold += goldDelta
        if (goldDelta < 0) totalConsumeGold -= goldDelta
        val items = if (goldDelta == 0) emptyList()
        else listOf(mapOf("rewardKey" to "gold", "rewardNum" to goldDelta, "isDecreaseReward" to (goldDelta < 0)))
        return mapOf(
            "rewardItemVos" to items, "gold" to gold, "userLevel" to level(), "todayVideoNum" to todayVideoNum,
            "totalVideoNum" to totalVideoNum, "totalConsumeGold" to totalConsumeGold, "dailyClockNum" to dailyClockNum,
            "totalRightAnswer" to totalRightAnswer, "withdrawCheckFlag" to withdrawCheckFlag, "remark" to remark,
        )
    }

    /** A turntable draw: a random prize, its index in the remark. */
    private fun draw(): Map<String, Any?> {
        todayDraws++
        val index = PRIZES.indices.random()
        return reward(PRIZES[index], remark = index.toString())
    }

    /**
     * A rewarded video of a scene [VideoAdTypeEnum.type]: counts it and gives gold by its ecpm; some scenes do
     * their own part (turntable draw, bubble, clock-in, throw money and donate take gold, withdraw bonus).
     */
    private fun watchVideo(p: Params): Map<String, Any?> {
        if (todayVideoNum >= limit("daily_video_limit")) throw ApiException(1001, "今日视频数已达到上限，请明日再来~")
        if (p.int("type") == VIDEO_DONATE_BUBBLE) checkFloatingLimit()
        todayVideoNum++
        totalVideoNum++
        val ecpm = p.str("ecpm").toDoubleOrNull()?.toInt() ?: 0
        val gold = VIDEO_GOLD + ecpm
        return when (p.int("type")) {
            VIDEO_DAILY_CLOCK -> { dailyClockNum++; reward(gold) }
            VIDEO_DONATE -> reward(-minOf(this.gold, gold))
            VIDEO_DONATE_BUBBLE -> { dailyFloatingNum++; reward(gold) }
            VIDEO_THROW_MONEY -> reward(-minOf(this.gold, THROW_GOLD))
            VIDEO_TURNTABLE -> draw()
            VIDEO_WITHDRAW_PREPOSE -> {
                pendingBonus = 10 + ecpm / 10
                reward(gold, remark = pendingBonus.toString())
            }
            else -> reward(gold)
        }
    }

    /** Behaviour 5 turns the super red packet [remark] into a video task; other behaviours are only accepted. */
    private fun behavior(p: Params): Any? {
        val type = p.int("behavior")
        if (type == BEHAVIOR_RED_TO_VIDEO) {
            val red = reds.values.firstOrNull { it.id == p.int("remark") } ?: throw ApiException(1603, "红包不存在")
            if (red.videoFlag == 1 || red.stage > EXPERIENCE) throw ApiException(1604, "红包不能转为看视频任务")
            red.videoFlag = 1
            red.stage = VIDEO_AD
            red.remainVideoNum = RED_VIDEOS
        }
        return null
    }

    private fun red(scene: Int): Red {
        if (scene != SCENE_WITHDRAW && scene != SCENE_POVERTY) throw ApiException(1600, "场景不存在")
        val red = reds[scene]
        // A received packet is followed by a new one.
        if (red != null && red.stage < COMPLETE) return red
        return Red(++redCount, amount = if (scene == SCENE_WITHDRAW) 100 else 50).also { reds[scene] = it }
    }

    /** SuperRedVo. */
    private fun redVo(red: Red) = mapOf(
        "id" to red.id, "stage" to red.stage, "videoFlag" to red.videoFlag, "allowConvertVideo" to flag(red.videoFlag == 0),
        "remainVideoNum" to red.remainVideoNum, "experienceSeconds" to EXPERIENCE_SECONDS, "amount" to red.amount,
    )

    /** The cat's wallet grows (fortune cat) or shrinks (consume cat) per second by the level's config. */
    private fun settleCatMoney() {
        val seconds = (System.currentTimeMillis() - catSettledAt) / 1000
        catSettledAt += seconds * 1000
        val perSecond = if (catMode == 1) level() else -2 * level()
        catMoney = (catMoney + perSecond * seconds).coerceAtLeast(0)
    }

    /** CatDetailVo. */
    private fun catDetail(): Map<String, Any?> {
        settleCatMoney()
        val level = level()
        fun config(l: Int) = mapOf("level" to l, "rewardCurrencySeconds" to l, "deductCurrencySeconds" to 2 * l)
        return mapOf("catMode" to catMode, "userLevel" to level, "money" to catMoney,
            "previousLevelConfig" to if (level > 1) config(level - 1) else null, "currentLevelConfig" to config(level))
    }

    private fun streak() = if (lastSignDay == day || lastSignDay == day.minusDays(1)) signDays else 0

    /** 0 unfinished, 1 reward available, 2 received. */
    private fun taskStatus(task: Task) = when {
        task.type in receivedTasks -> 2
        task.finish() >= task.target -> 1
        else -> 0
    }

    private fun isLimited(tier: Tier) =
        if (tier.sequence > 0) tier.id in withdrawnSequenceTiers else tier.id in todayWithdrawnTiers

    /** Checks the tier's conditions as the app does, then records the withdrawal (larger ones await audit). */
    private fun submitWithdraw(p: Params): Map<String, Any?> {
        val tier = tiers.firstOrNull { it.id == p.int("id") } ?: throw ApiException(2101, "提现档位不存在")
        val refused = when {
            !wxBound -> "请先绑定微信"
            todayWithdraws >= DAILY_WITHDRAWS || isLimited(tier) -> "今日提现机会已用完"
            tier.sequence > withdrawnSequenceTiers.size + 1 -> "请按顺序提现"
            dailyClockNum < CLOCK_NUM -> "请先完成今日打卡"
            totalConsumeGold < tier.consume -> "累计消耗金币不足${tier.consume}"
            todayVideoNum < tier.videos -> "今日观看视频不足${tier.videos}个"
            completedReds < tier.reds -> "需完成${tier.reds}个超级红包"
            level() < tier.level -> "等级需达到${tier.level}级"
            else -> null
        }
        refused?.let { throw ApiException(2102, it) }
        val amount = tier.amount + p.int("amount").coerceIn(0, pendingBonus)
        pendingBonus = 0
        todayWithdraws++
        if (tier.sequence > 0) withdrawnSequenceTiers += tier.id else todayWithdrawnTiers += tier.id
        val audit = amount >= AUDIT_AMOUNT
        records.add(0, mapOf(
            "id" to records.size + 1, "amount" to yuan(amount), "status" to if (audit) 0 else 1,
            "statusName" to if (audit) "审核中" else "已到账",
            "createTime" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
        ))
        return reward(0, remark = amount.toString(), withdrawCheckFlag = flag(audit))
    }

    private companion object {
        const val FREE_DRAWS = 3
        const val VIDEOS_PER_LEVEL = 5
        const val BUBBLE_GOLD = 30
        const val VIDEO_GOLD = 50
        const val THROW_GOLD = 500
        const val ANSWER_GOLD = 100
        const val NEWBIE_GOLD = 3000
        const val CLOCK_NUM = 1
        const val DAILY_WITHDRAWS = 3
        const val AUDIT_AMOUNT = 100
        const val RED_VIDEOS = 3
        const val EXPERIENCE_SECONDS = 30
        const val BEHAVIOR_RED_TO_VIDEO = 5

        // SuperRedStage codes, SuperRedSceneEnum codes, VideoAdTypeEnum types
        const val VIDEO_AD = 0
        const val EXPERIENCE = 1
        const val AVAILABLE = 2
        const val COMPLETE = 3
        const val SCENE_WITHDRAW = 1
        const val SCENE_POVERTY = 2
        const val VIDEO_DAILY_CLOCK = 1
        const val VIDEO_DONATE = 3
        const val VIDEO_DONATE_BUBBLE = 4
        const val VIDEO_THROW_MONEY = 5
        const val VIDEO_TURNTABLE = 7
        const val VIDEO_WITHDRAW_PREPOSE = 8

        val PRIZES = listOf(100, 200, 50, 500, 80, 1000, 150, 300)
        val SIGN_GOLD = listOf(100, 150, 200, 250, 300, 400, 800)
        val RULES = mapOf(3 to "每天可免费抽奖${FREE_DRAWS}次，次数用完后观看视频即可继续抽奖，奖励即时发放到金币余额。")
        const val WITHDRAW_RULE = "<p>1. 每日最多提现${DAILY_WITHDRAWS}次；</p><p>2. 提现前需完成当日打卡；</p>" +
            "<p>3. 单笔1元及以上的提现需人工审核。</p>"
        val NEWBIE_DIALOGUES = listOf("喵~欢迎来到猫咪的家！", "陪我玩就能赚金币哦。", "先刮开这张新人福利卡吧！")

        /** Question and options; the first option is the right one. */
        val QUESTIONS = listOf(
            "猫咪一天大约睡多少小时？" to listOf("12到16小时", "4到6小时", "20到24小时"),
            "猫咪的胡须主要用来做什么？" to listOf("感知周围环境", "吃饭", "保暖"),
            "猫咪开心时常会发出什么声音？" to listOf("呼噜声", "汪汪声", "嘶嘶声"),
        )
    }
}
