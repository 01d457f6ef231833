/*
 * Exercises AppDatabase's news and favourites on a fresh Robolectric application per test. addNews
 * uses the title for both of the first two arguments and gives every item the same date, so titles
 * name the rows and the expected order c, b, a matches reverse insertion.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.model.NewsItem;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppDatabaseTest extends AppTestCase {

    private final AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());

    private void addNews(String title, boolean read) {
        db.insertNewsItem(new NewsItem(title, title, "", "", "", "", "2026-01-01", "", "", read));
    }

    /** Position 0 is the latest news item; the unread count drops when one is marked read. */
    @Test
    public void newsNewestFirstAndUnreadCount() {
        addNews("a", true);
        addNews("b", false);
        addNews("c", false);
        assertEquals(3, db.countNewsItems());
        assertEquals("c", db.getNewsItem(0).getTitleShort());
        assertEquals("a", db.getNewsItem(2).getTitleShort());
        // Only b and c were added unread, so the count is 2.
        assertEquals(2, db.countUnreadNews());
        // Returns 1 for the one item titled b.
        assertEquals(1, db.markNewsRead("b"));
        assertEquals(1, db.countUnreadNews());
        // After marking b, position 1 (b) is read and position 0 (c) is still unread.
        assertTrue(db.getNewsItem(1).isRead());
        assertFalse(db.getNewsItem(0).isRead());
    }

    /** Favourites list in the order added with their names; removing one leaves the others. */
    @Test
    public void favoritesAddRemoveAndList() {
        Favorite olmo = new Favorite("1", "Plaza del Olmo", "Plaza del Olmo", 0);
        Favorite duero = new Favorite("3", "Calle Duero Alto", "Casa", 0);
        Favorite tilos = new Favorite("2", "Avenida de los Tilos", "Avenida de los Tilos", 0);
        db.insertFavorite(olmo);
        db.insertFavorite(duero);
        db.insertFavorite(tilos);
        assertTrue(db.hasFavorite("3"));
        assertEquals(1, db.deleteFavorite("3"));
        assertFalse(db.hasFavorite("3"));
        // Compares Favorite objects by equals; olmo then tilos is insertion order with the deleted
        // entry removed.
        assertEquals(List.of(olmo, tilos), db.getFavorites());
    }
}
