/*
 * Tests DbOpenHelper on the database that AppTest opens. Inserting the same path twice keeps one
 * row. Rows can be updated and read by id and deleted by id or by path, and each call's boolean or
 * row count shows whether a row matched. Column 0 holds the id and column 1 the path.
 */
package com.obtalio.sosaslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class DbOpenHelperTest extends AppTest {

	@Test
	public void repeatedPathIsIgnored() {
		db.insertColumn("/pics/a.jpg");
		db.insertColumn("/pics/a.jpg");
		db.insertColumn("/pics/b.jpg");
		assertEquals("/pics/a.jpg /pics/b.jpg", stored());
	}

	@Test
	public void updatesReadsAndDeletesByIdAndPath() {
		db.insertColumn("/pics/a.jpg");
		db.insertColumn("/pics/b.jpg");
		Cursor all = db.getAllColumns();
		all.moveToFirst();
		// Id of the first row, a.jpg, which the later steps rename and then delete.
		long id = all.getLong(0);
		all.close();

		assertTrue(db.updateColumn(id, "/pics/c.jpg"));
		Cursor one = db.getColumn(id);
		assertEquals("/pics/c.jpg", one.getString(1));
		one.close();
		// An id with no row yields an empty cursor rather than null.
		assertEquals(0, db.getColumn(id + 100).getCount());

		assertTrue(db.deleteColumn("/pics/b.jpg"));
		assertFalse(db.deleteColumn("/pics/b.jpg"));
		assertTrue(db.deleteColumn(id));
		// With both rows gone, an update of the deleted id matches nothing and returns false.
		assertFalse(db.updateColumn(id, "/pics/d.jpg"));
		assertEquals("", stored());
	}
}
