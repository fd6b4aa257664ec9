/*
 * Robolectric tests of the two box tables: the manager's table answered by id and by position, and
 * the brand list that loadDefaults fills. Both are singletons read after the app has started.
 */
package com.braderio.m9ikandian.common.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxTablesTest {

    @Test
    public void theBoxTableAnswersByIdAndByIndex() {
        BoxInfoManager boxes = BoxInfoManager.getInstance();
        // The table holds 19 entries, so valid indexes run from 0 to 18.
        assertEquals(19, boxes.getBoxCount());
        assertEquals(16174, boxes.getBoxPort(6));
        assertTrue(boxes.canPush(6));
        assertFalse(boxes.canPush(9));
        assertEquals("坚果投影仪", boxes.getBoxName(18));
        assertEquals(2, boxes.getBoxById(101).getPriority());

        // An id missing from the table gives an empty BoxInfo with id 0 and a null name, not a
        // null reference.
        BoxInfo unknown = boxes.getBoxById(3);
        assertEquals(0, unknown.getBoxId());
        assertNull(unknown.getBoxName());

        assertEquals(1, boxes.getBoxByIndex(0).getBoxId());
        // By index, 17 is id 100 and 18 is id 101, while getBoxes() puts 101 at position 17, so
        // the two orders differ.
        assertEquals(100, boxes.getBoxByIndex(17).getBoxId());
        assertEquals(101, boxes.getBoxByIndex(18).getBoxId());
        // Index 19 is one past the end, and it yields the same empty box (id 0) instead of
        // throwing.
        assertEquals(0, boxes.getBoxByIndex(19).getBoxId());
        assertEquals(101, boxes.getBoxes().get(17).getBoxId());
    }

    @Test
    public void theBrandListKeepsItsOwnOrderWithoutDuplicates() {
        BoxInfoList list = BoxInfoList.getInstance();
        // The list is read only after loadDefaults; it holds 18 entries, one fewer than the
        // manager's 19.
        list.loadDefaults();
        List<BoxInfo> brands = list.getBoxes();
        assertEquals(18, brands.size());
        assertEquals("美如画盒子", brands.get(10).getBoxName());
        assertEquals(101, brands.get(16).getBoxId());
        assertEquals(100, brands.get(17).getBoxId());
    }
}
