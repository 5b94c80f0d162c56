/*
 * Maps each bottom navigation tab to its NavigationItem, with an icon and a title, and to the
 * Fragment class shown for that tab. Both functions use when expressions without an else branch,
 * so adding a new tab value stops compiling until both functions handle it.
 */
package mapper

import androidx.fragment.app.Fragment
import com.garvarel.basic.util.ResUtil
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.view.NavigationItem
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.fragment.ActivityTabFragment
import com.valrilix.hqwnx.fragment.GameTabFragment
import com.valrilix.hqwnx.fragment.MineTabFragment
import com.valrilix.hqwnx.fragment.WithdrawTabFragment

/**
 * 底部导航：每个Tab对应的导航项与页面
 */
object NavigationMapper {

    fun toItem(tab: NavigationTabEnum): NavigationItem = when (tab) {
        // Titles are read through ResUtil each time toItem is called, not cached.
        NavigationTabEnum.ACTIVITY -> NavigationItem(tab, R.drawable.icon_tab_activity, ResUtil.getString(R.string.tab_activity))
        NavigationTabEnum.GAME -> NavigationItem(tab, R.drawable.icon_tab_game, ResUtil.getString(R.string.tab_game))
        NavigationTabEnum.WITHDRAW -> NavigationItem(tab, R.drawable.icon_tab_withdraw, ResUtil.getString(R.string.tab_withdraw))
        NavigationTabEnum.MINE -> NavigationItem(tab, R.drawable.icon_tab_mine, ResUtil.getString(R.string.tab_mine))
    }

    /**
     * Only the class is returned; creating the fragment instance is left to the caller.
     */
    fun toFragmentClass(tab: NavigationTabEnum): Class<out Fragment> = when (tab) {
        NavigationTabEnum.ACTIVITY -> ActivityTabFragment::class.java
        NavigationTabEnum.GAME -> GameTabFragment::class.java
        NavigationTabEnum.WITHDRAW -> WithdrawTabFragment::class.java
        NavigationTabEnum.MINE -> MineTabFragment::class.java
    }
}
