/*
 * Robolectric tests feed BiometricResultObserver each kind of value and compare the calls recorded
 * on one shared prompt. They also check small adapters against real objects: an in-memory SQLite
 * database and a Gson JsonReader and JsonWriter pair. The prompt is a field reused across each
 * test, so observe clears its calls first, and later expectations depend on flags set earlier in
 * the same test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final wd prompt = new wd(RuntimeEnvironment.getApplication());

    /** What the prompt was asked, the delayed reports included. */
    private List<String> observe(int kind, Object value) {
        prompt.calls.clear();
        // The tests use kinds 0, 1, 2, 3, 4 and 9, and each takes its own branch in the observer.
        new BiometricResultObserver(prompt, kind).a(value);
        // Idling the main looper two seconds ahead also runs the reports the observer posts with a
        // delay, so they appear in calls too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This returns the live list, which the next observe clears, so each result must be
        // compared before the next call.
        return prompt.calls;
    }

    @Test
    public void biometricResultsAndErrors() {
        prompt.R0.r = new bw0();
        prompt.R0.r.value = "ancien";
        // Kind 0 records a0 and clears the value held in R0.r.
        assertEquals(List.of("a0"), observe(0, new ae()));
        assertNull(prompt.R0.r.value);

        prompt.R0.event = "en cours";
        // nd(99, null) must come out as Y with 8, the fallback text and a trailing 8, and R0.event
        // must be cleared.
        assertEquals(List.of("Y 8 Erreur inconnue 8"), observe(1, new nd(99, null)));
        assertNull(prompt.R0.event);
        prompt.fingerprintDialog = true;
        // With fingerprintDialog set, the text is also passed to b0 before Y is recorded.
        assertEquals(List.of("b0 Capteur sale", "Y 7 Capteur sale"), observe(1, new nd(7, "Capteur sale")));
        assertEquals(List.of("Y 2 Erreur inconnue"), observe(1, new nd(2, null)));
        prompt.R0.l = 1;
        // With R0.l at 1 the same error records only T; with R0.l at 3 it records Z with its code
        // and text first.
        assertEquals(List.of("T"), observe(1, new nd(5, "Annulé")));
        prompt.R0.l = 3;
        assertEquals(List.of("Z 5 Annulé", "T"), observe(1, new nd(5, "Annulé")));
    }

    @Test
    public void biometricHelpFailureLockoutAndCancel() {
        prompt.fingerprintDialog = true;
        assertEquals(List.of("b0 Posez le doigt"), observe(2, "Posez le doigt"));
        // Kind 3 shows the fixed failure text through b0 and sets R0.u to false; "failed" is added
        // only once R0.n is true.
        assertEquals(List.of("b0 Empreinte non reconnue"), observe(3, true));
        assertEquals(Boolean.FALSE, prompt.R0.u.value);
        prompt.R0.n = true;
        assertEquals(List.of("b0 Empreinte non reconnue", "failed"), observe(3, true));

        prompt.R0.k = "Trop d'essais";
        prompt.R0.lockout = true;
        // Lockout records Y with 13 and R0.k as its text, then S 2, and clears R0.lockout.
        assertEquals(List.of("Y 13 Trop d'essais", "S 2"), observe(4, true));
        assertEquals(false, prompt.R0.lockout);
        prompt.R0.k = null;
        prompt.R0.f = new be();
        // With no R0.k, a set R0.f gives an empty text; with neither set, the fallback text is
        // used.
        assertEquals(List.of("Y 13 ", "S 2"), observe(4, true));
        prompt.R0.f = null;
        assertEquals(List.of("Y 13 Erreur inconnue", "S 2"), observe(4, true));
        prompt.managingDeviceCredential = true;
        // While managingDeviceCredential is set, lockout records only X.
        assertEquals(List.of("X"), observe(4, true));

        // Kind 9 records S 1 and then T, and sets R0.x to false.
        assertEquals(List.of("S 1", "T"), observe(9, true));
        assertEquals(Boolean.FALSE, prompt.R0.x.value);
    }

    @Test
    public void completerFutureDescribesItsTagUntilTheCompleterIsGone() {
        nf completer = new nf();
        completer.a = "capture";
        // pendingToString shows the tag while the completer can still be reached.
        assertEquals("tag=[capture]", new CompleterFuture(new qf(completer)).pendingToString());
        qf gone = new qf(new nf());
        gone.U.clear();
        // After gone.U is cleared, pendingToString must give the garbage-collected message
        // instead.
        assertEquals("Completer object has been garbage collected, future will fail soon", new CompleterFuture(gone).pendingToString());
    }

    @Test
    public void encoderConfigsLoadAndRefuseEveryValue() {
        // Both configs must throw IllegalArgumentException whatever they are given.
        assertThrows(IllegalArgumentException.class, () -> ProtoConfig.INSTANCE.encode("x", null));
        assertThrows(IllegalArgumentException.class, () -> ResponseEncoderConfig.INSTANCE.encode(null, null));
    }

    @Test
    public void resultHandlerHandsOnAllButTheMarker() {
        List<Object> undelivered = new ArrayList<>();
        we channel = new we(element -> undelivered.add(element));
        // A value other than ye.l must be handed to the undelivered callback, and Unit returned;
        // ye.l itself must not be, so the list holds only "sms".
        assertSame(Unit.INSTANCE, new ResultHandler("sms", channel, new oa1(null)).invoke(null, null, null));
        new ResultHandler(ye.l, channel, new oa1(null)).invoke(null, null, null);
        assertEquals(List.of("sms"), undelivered);
    }

    @Test
    public void sqliteStatementCountsTheRowsChanged() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE orders (id INTEGER)");
        for (int id = 1; id <= 3; id++) db.execSQL("INSERT INTO orders VALUES (?)", new Object[]{id});
        SQLiteStatement update = db.compileStatement("UPDATE orders SET id = 0 WHERE id > ?");
        update.bindLong(1, 1);
        // a() must return the number of rows changed: ids 2 and 3 exceed 1, giving 2, and the
        // delete then removes all 3 rows.
        assertEquals(2, new SqliteStatementAdapter(update).a());
        assertEquals(3, new SqliteStatementAdapter(db.compileStatement("DELETE FROM orders")).a());
    }

    @Test
    public void timestampAdapterReadsThroughItsDelegate() throws IOException {
        TypeAdapter<Date> dates = new TypeAdapter<Date>() {
            @Override
            public Date read(JsonReader reader) throws IOException {
                return reader.peek() == JsonToken.NULL ? null : new Date(reader.nextLong());
            }

            @Override
            public void write(JsonWriter writer, Date value) throws IOException {
                writer.value(value.getTime());
            }
        };
        TimestampTypeAdapter adapter = new TimestampTypeAdapter(dates);
        // read goes through the Date delegate and wraps its milliseconds in a Timestamp; a JSON
        // null must come back as null.
        assertEquals(new Timestamp(1700000000123L), adapter.read(new JsonReader(new StringReader("1700000000123"))));
        assertNull(adapter.read(new JsonReader(new StringReader("null"))));
        StringWriter out = new StringWriter();
        // write also goes through the delegate, so Timestamp(42) is written as the number 42.
        adapter.write(new JsonWriter(out), new Timestamp(42));
        assertEquals("42", out.toString());
    }
}
