/*
 * Opens the message centre and waits for the stub's three messages. It then checks that tapping an
 * unread one stores a read flag in preferences, hides only that row's unread dot, and starts
 * MessageInfoActivity with the message's title and text.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import preference.CommonPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AppTestCase {

    @Test
    public void openingAMessageMarksItReadAndShowsIt() {
        MessageCenterActivity centre = open(MessageCenterActivity.class, new Intent());
        ListView list = (ListView) centre.findViewById(R.id.listView);
        waitFor("the messages", () -> list.getAdapter().getCount() == 3);
        assertEquals("欢迎使用共享汽车", text(row(list, 0), R.id.tv_message_title));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.view_unread).getVisibility());

        list.performItemClick(row(list, 1), 1, 1);
        // The read flag is a boolean preference whose key joins "2" with a time string; the tapped
        // row's dot turns invisible while row 0 keeps its own.
        assertTrue(CommonPreference.getBooleanValue("2" + "2024-04-28 12:00:00", false));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.view_unread).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.view_unread).getVisibility());

        // The started intent is opened as its own activity so that its views can be read.
        MessageInfoActivity info = open(MessageInfoActivity.class, nextStarted(MessageInfoActivity.class));
        assertEquals("五一出行优惠", text(info, R.id.tv_title));
        assertEquals("五一期间每单用车可使用一张优惠券，兑换码 GX2024。", text(info, R.id.tv_message));
    }
}
