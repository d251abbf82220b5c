/*
 * Feeds weather codes into Telop and Point and compares what they report. check turns each spaced
 * row into a Telop and compares its three getters. The last test adds codes to a Point and asks
 * which stored Telop is the heaviest.
 */
package jp.co.telvonia.amefuru.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The code tables of the list rows (rain text, weather kind, amount) and the heaviest row. */
@RunWith(RobolectricTestRunner.class)
public class TelopTest {
    /**
     * Each row reads "code rainText kind amount". Rows are split on single spaces, so a rain text
     * must not contain one.
     */
    private static void check(boolean hourly, String... rows) {
        for (String row : rows) {
            String[] f = row.split(" ");
            Telop t = new Telop(f[0], hourly);
            // The row itself is the failure message, so a wrong table entry names its code.
            assertEquals(row, f[1] + " " + f[2] + " " + f[3], t.getRainFall() + " " + t.getWether() + " " + t.getAmount());
        }
    }

    @Test
    public void tenMinuteCodes() {
        // A code's meaning depends on the mode: "10" gives 1mm未満 here but 0mm in the hourly table.
        // A code that is not a number, such as "x", gives "-- 10 0".
        check(false, "0 -- 10 0", "2 0mm 0 0", "3 0mm 1 0", "6 1mm未満 2 0", "8 0.5cm 8 0", "9 -- 10 0", "10 1mm未満 2 0",
                "14 4mm 3 4", "15 5mm 4 5", "20 10mm 5 10", "21 11～30mm 5 11", "22 30～50mm 6 30", "23 50～80mm 7 50",
                "24 80mm～ 7 80", "27 -- 10 0", "35 5mm 4 5", "42 30～50mm 6 30", "51 1cm 8 2", "52 1cm 9 3",
                "62 2cm 8 2", "70 10cm 9 10", "71 -- 10 0", "x -- 10 0");
    }

    @Test
    public void hourlyCodes() {
        check(true, "0 -- 10 0", "10 0mm 0 0", "21 0mm 1 0", "31 1mm未満 2 0", "32 1～4mm 3 1", "33 5～9mm 4 5",
                "34 10～30mm 5 10", "35 30～50mm 6 30", "36 50～80mm 7 50", "41 1～2mm 3 1", "42 3mm～ 4 3",
                "51 0.5cm 8 1", "53 3cm～ 9 3", "11 -- 10 0", "? -- 10 0");
    }

    @Test
    public void heaviestRowPrefersRainOverSnowOfTheSameAmount() {
        Point point = new Point();
        for (String code : new String[] {"3", "52", "13", "24", "23"}) {
            point.addTelop(code);
        }
        // assertSame requires the very object held at index 3, which is the fourth code added,
        // "24".
        assertSame(point.getTelopList().get(3), point.getMaxTelop());
        point = new Point();
        for (String code : new String[] {"52", "33", "13"}) {
            point.addTelop(code);
        }
        // 1cm of heavy snow (3) and 3 mm of rain (3): the rain counts.
        assertSame(point.getTelopList().get(1), point.getMaxTelop());
    }
}
