/*
 * Checks ViewSelectManager over three plain views, with the listener recording each change as
 * (index, selected). In single mode, selecting a new view deselects the old one. In multiple mode,
 * getSelected keeps the first selected view. Dropping views from the set drops their selection.
 */
package selection

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.misano.library.adapter.callback.SelectManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewSelectManagerTest {

    private val views = List(3) { View(RuntimeEnvironment.getApplication()) }
    private val events = mutableListOf<Pair<Int, Boolean>>()
    private val manager = ViewSelectManager().apply {
        setViews(views)
        setOnSelectChangeListener { v, on -> events += views.indexOf(v) to on }
    }

    @Test
    fun singleModeSwapsMultipleModeAddsAndDroppedViewsLoseSelection() {
        manager.setSelected(views[0], true)
        manager.setSelected(views[1], true)
        // Selecting the already selected view adds no event, so events holds only the first
        // selection and the swap.
        manager.setSelected(views[1], true)
        assertEquals(listOf(0 to true, 0 to false, 1 to true), events)
        assertSame(views[1], manager.getSelected())

        manager.setMode(SelectManager.SelectMode.MULTIPLE)
        manager.setSelected(views[2], true)
        assertSame(views[1], manager.getSelected())
        manager.setViews(listOf(views[0], views[2]))
        assertSame(views[2], manager.getSelected())
        manager.setSelected(views[2], false)
        assertNull(manager.getSelected())
    }
}
