/*
 * Checks ApiManager.sortTelecasts on a list parsed with Gson. Telecasts of station 17 must move to
 * the end, and all the others must keep their relative order, including one that has no tvStation
 * at all.
 */
package api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinorel.model.api.Seldarel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void sortTelecastsMovesStation17LastAndKeepsTheRestInOrder() {
        List<Seldarel> telecasts = new Gson().fromJson("[{id:1,tvStation:{id:17}},{id:2,tvStation:{id:3}},"
                + "{id:3},{id:4,tvStation:{id:17}},{id:5,tvStation:{id:8}}]",
                new TypeToken<List<Seldarel>>() {}.getType());
        ApiManager.getInstance().sortTelecasts(telecasts);
        List<Integer> ids = new ArrayList<>();
        for (Seldarel telecast : telecasts) {
            ids.add(telecast.getId());
        }
        // 2, 3 and 5 stay in their input order, and 1 and 4 (both station 17) follow in their own
        // order, so the sort must also be stable.
        assertEquals(List.of(2, 3, 5, 1, 4), ids);
    }
}
