/*
 * Holds one speed sample for a bar chart, together with an optional timestamp and path point, and
 * supplies a built-in list of such samples. The constructor sets only the speed, and time and path
 * point are filled in afterwards through their setters, so readers of those two must allow for
 * their defaults of zero and null. The static factory builds a new list of new objects on every
 * call, so each caller gets its own list and may change it without affecting any other caller.
 */
package weldatro.com.view.charts.Data;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A plain mutable holder with no validation, equality or ordering logic. The fields have no access
 * modifier, so other classes in this package can read and write them directly and bypass the
 * setters.
 */
public class BarDataSpeed {
    /**
     * Left at the long default of 0 by the constructor and changed only by setTime or by direct
     * access within the package. Nothing here checks its sign or units, so a value of 0 cannot be
     * told apart from a time that was never set.
     */
    long time;
    /**
     * The only value the constructor requires. Because it is a plain float with no checks,
     * negative values, NaN and infinities are stored unchanged, and any bar height derived from it
     * must cope with them.
     */
    float speed;
    /**
     * Null until setPathPoint is called, so code that reads it through getPathPoint needs a null
     * check for objects made only by the constructor, including every object from getFakeBarData.
     */
    PointF pathPoint;

    /**
     * Sets only the speed. For example, new BarDataSpeed(21.627483f) gives speed 21.627483f, time
     * 0 and pathPoint null.
     */
    public BarDataSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Returns the stored float as is, with no rounding or unit conversion.
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * Overwrites the speed with no range check, so a later read returns exactly what was last set
     * here.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    /**
     * Accepts any long, including zero and negative values, and replaces the previous time.
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the stored reference itself, not a copy, so changing the x or y of the returned
     * PointF also changes the point held by this object.
     */
    public PointF getPathPoint() {
        return pathPoint;
    }

    /**
     * Keeps the caller's PointF reference, and null is accepted. Later changes the caller makes to
     * that same PointF show up through getPathPoint.
     */
    public void setPathPoint(PointF pathPoint) {
        this.pathPoint = pathPoint;
    }

    /**
     * Returns a fixed sample series of speed values for the bar chart.
     */
    public static ArrayList<BarDataSpeed> getFakeBarData() {
        // A new ArrayList is made on each call, so adding, removing or reordering entries in one
        // returned list leaves the lists from other calls untouched.
        ArrayList<BarDataSpeed> dataSpeed = new ArrayList<>();
        // Entries keep the order in which they are added, so this first value is at index 0 and
        // each later line holds the next index.
        dataSpeed.add(new BarDataSpeed(21.627483f));
        dataSpeed.add(new BarDataSpeed(58.262756f));
        dataSpeed.add(new BarDataSpeed(42.345024f));
        dataSpeed.add(new BarDataSpeed(45.080673f));
        dataSpeed.add(new BarDataSpeed(32.350407f));
        dataSpeed.add(new BarDataSpeed(36.781307f));
        dataSpeed.add(new BarDataSpeed(33.443623f));
        dataSpeed.add(new BarDataSpeed(39.235058f));
        dataSpeed.add(new BarDataSpeed(42.590878f));
        dataSpeed.add(new BarDataSpeed(40.97455f));
        dataSpeed.add(new BarDataSpeed(51.91721f));
        // At index 11, this is the largest speed in the list. A caller scaling bars to the maximum
        // would get 65.62263f as the top of the range.
        dataSpeed.add(new BarDataSpeed(65.62263f));
        dataSpeed.add(new BarDataSpeed(56.417038f));
        dataSpeed.add(new BarDataSpeed(46.098602f));
        dataSpeed.add(new BarDataSpeed(39.169163f));
        dataSpeed.add(new BarDataSpeed(50.5264f));
        dataSpeed.add(new BarDataSpeed(44.970627f));
        dataSpeed.add(new BarDataSpeed(48.76963f));
        dataSpeed.add(new BarDataSpeed(41.756264f));
        dataSpeed.add(new BarDataSpeed(51.53021f));
        dataSpeed.add(new BarDataSpeed(46.294926f));
        dataSpeed.add(new BarDataSpeed(44.35128f));
        dataSpeed.add(new BarDataSpeed(46.088577f));
        dataSpeed.add(new BarDataSpeed(39.419853f));
        dataSpeed.add(new BarDataSpeed(44.985004f));
        dataSpeed.add(new BarDataSpeed(37.40221f));
        dataSpeed.add(new BarDataSpeed(46.3922f));
        dataSpeed.add(new BarDataSpeed(43.647934f));
        dataSpeed.add(new BarDataSpeed(47.0567f));
        dataSpeed.add(new BarDataSpeed(42.109093f));
        dataSpeed.add(new BarDataSpeed(44.748413f));
        dataSpeed.add(new BarDataSpeed(41.65614f));
        dataSpeed.add(new BarDataSpeed(36.253197f));
        dataSpeed.add(new BarDataSpeed(36.253227f));
        dataSpeed.add(new BarDataSpeed(36.43353f));
        dataSpeed.add(new BarDataSpeed(45.623707f));
        dataSpeed.add(new BarDataSpeed(42.279396f));
        dataSpeed.add(new BarDataSpeed(44.456814f));
        dataSpeed.add(new BarDataSpeed(43.186737f));
        dataSpeed.add(new BarDataSpeed(43.517845f));
        dataSpeed.add(new BarDataSpeed(48.10641f));
        dataSpeed.add(new BarDataSpeed(33.784412f));
        dataSpeed.add(new BarDataSpeed(63.14987f));
        dataSpeed.add(new BarDataSpeed(39.689655f));
        dataSpeed.add(new BarDataSpeed(50.55112f));
        dataSpeed.add(new BarDataSpeed(46.419243f));
        dataSpeed.add(new BarDataSpeed(43.81013f));
        dataSpeed.add(new BarDataSpeed(40.366993f));
        dataSpeed.add(new BarDataSpeed(39.038136f));
        dataSpeed.add(new BarDataSpeed(36.39073f));
        dataSpeed.add(new BarDataSpeed(43.25575f));
        dataSpeed.add(new BarDataSpeed(43.008186f));
        dataSpeed.add(new BarDataSpeed(38.029335f));
        dataSpeed.add(new BarDataSpeed(38.96541f));
        dataSpeed.add(new BarDataSpeed(42.001728f));
        dataSpeed.add(new BarDataSpeed(40.87322f));
        dataSpeed.add(new BarDataSpeed(40.35675f));
        dataSpeed.add(new BarDataSpeed(37.985165f));
        dataSpeed.add(new BarDataSpeed(39.723152f));
        dataSpeed.add(new BarDataSpeed(33.420666f));
        dataSpeed.add(new BarDataSpeed(29.759453f));
        dataSpeed.add(new BarDataSpeed(25.918982f));
        dataSpeed.add(new BarDataSpeed(21.80455f));
        dataSpeed.add(new BarDataSpeed(14.623052f));
        // Small values such as this one at index 64 appear among much larger neighbours, so any
        // display code must handle bars far shorter than the average.
        dataSpeed.add(new BarDataSpeed(2.6737359f));
        dataSpeed.add(new BarDataSpeed(26.114405f));
        dataSpeed.add(new BarDataSpeed(31.342236f));
        dataSpeed.add(new BarDataSpeed(34.32057f));
        dataSpeed.add(new BarDataSpeed(41.74775f));
        dataSpeed.add(new BarDataSpeed(36.81026f));
        dataSpeed.add(new BarDataSpeed(42.287266f));
        dataSpeed.add(new BarDataSpeed(41.434902f));
        dataSpeed.add(new BarDataSpeed(42.922615f));
        dataSpeed.add(new BarDataSpeed(39.84603f));
        dataSpeed.add(new BarDataSpeed(43.086967f));
        dataSpeed.add(new BarDataSpeed(42.145607f));
        dataSpeed.add(new BarDataSpeed(38.497818f));
        dataSpeed.add(new BarDataSpeed(41.22561f));
        dataSpeed.add(new BarDataSpeed(42.563374f));
        dataSpeed.add(new BarDataSpeed(41.474545f));
        dataSpeed.add(new BarDataSpeed(44.67856f));
        dataSpeed.add(new BarDataSpeed(36.163578f));
        dataSpeed.add(new BarDataSpeed(37.56977f));
        dataSpeed.add(new BarDataSpeed(36.816406f));
        dataSpeed.add(new BarDataSpeed(36.90162f));
        dataSpeed.add(new BarDataSpeed(29.44637f));
        dataSpeed.add(new BarDataSpeed(29.86487f));
        dataSpeed.add(new BarDataSpeed(36.930954f));
        dataSpeed.add(new BarDataSpeed(26.718779f));
        dataSpeed.add(new BarDataSpeed(28.218462f));
        dataSpeed.add(new BarDataSpeed(41.483353f));
        dataSpeed.add(new BarDataSpeed(33.864906f));
        dataSpeed.add(new BarDataSpeed(31.095465f));
        dataSpeed.add(new BarDataSpeed(30.248693f));
        dataSpeed.add(new BarDataSpeed(50.54364f));
        dataSpeed.add(new BarDataSpeed(36.92812f));
        dataSpeed.add(new BarDataSpeed(40.298676f));
        dataSpeed.add(new BarDataSpeed(41.814198f));
        dataSpeed.add(new BarDataSpeed(44.92721f));
        dataSpeed.add(new BarDataSpeed(36.639793f));
        dataSpeed.add(new BarDataSpeed(39.57508f));
        dataSpeed.add(new BarDataSpeed(32.071884f));
        dataSpeed.add(new BarDataSpeed(32.256577f));
        dataSpeed.add(new BarDataSpeed(26.326729f));
        dataSpeed.add(new BarDataSpeed(28.712095f));
        dataSpeed.add(new BarDataSpeed(27.92504f));
        dataSpeed.add(new BarDataSpeed(20.784567f));
        dataSpeed.add(new BarDataSpeed(13.408637f));
        // At index 108, this is another very small value. Code that treats a low speed as a
        // special case will meet it more than once in this list.
        dataSpeed.add(new BarDataSpeed(2.672087f));
        dataSpeed.add(new BarDataSpeed(38.341515f));
        dataSpeed.add(new BarDataSpeed(32.583256f));
        dataSpeed.add(new BarDataSpeed(30.537134f));
        dataSpeed.add(new BarDataSpeed(45.685055f));
        dataSpeed.add(new BarDataSpeed(37.660717f));
        dataSpeed.add(new BarDataSpeed(45.36811f));
        dataSpeed.add(new BarDataSpeed(42.950466f));
        dataSpeed.add(new BarDataSpeed(38.150703f));
        dataSpeed.add(new BarDataSpeed(44.03589f));
        dataSpeed.add(new BarDataSpeed(44.356358f));
        dataSpeed.add(new BarDataSpeed(41.683037f));
        dataSpeed.add(new BarDataSpeed(51.41824f));
        dataSpeed.add(new BarDataSpeed(42.93263f));
        dataSpeed.add(new BarDataSpeed(43.79297f));
        dataSpeed.add(new BarDataSpeed(43.116016f));
        dataSpeed.add(new BarDataSpeed(46.71244f));
        dataSpeed.add(new BarDataSpeed(39.165024f));
        dataSpeed.add(new BarDataSpeed(45.847153f));
        dataSpeed.add(new BarDataSpeed(56.444942f));
        dataSpeed.add(new BarDataSpeed(44.398685f));
        dataSpeed.add(new BarDataSpeed(52.99105f));
        dataSpeed.add(new BarDataSpeed(50.467113f));
        dataSpeed.add(new BarDataSpeed(40.307026f));
        dataSpeed.add(new BarDataSpeed(23.136711f));
        dataSpeed.add(new BarDataSpeed(48.389503f));
        dataSpeed.add(new BarDataSpeed(53.841805f));
        dataSpeed.add(new BarDataSpeed(52.55027f));
        dataSpeed.add(new BarDataSpeed(50.121117f));
        dataSpeed.add(new BarDataSpeed(41.91394f));
        dataSpeed.add(new BarDataSpeed(36.33223f));
        dataSpeed.add(new BarDataSpeed(43.052868f));
        dataSpeed.add(new BarDataSpeed(49.513016f));
        dataSpeed.add(new BarDataSpeed(41.25614f));
        dataSpeed.add(new BarDataSpeed(39.874073f));
        dataSpeed.add(new BarDataSpeed(49.249245f));
        dataSpeed.add(new BarDataSpeed(56.819992f));
        dataSpeed.add(new BarDataSpeed(46.514095f));
        dataSpeed.add(new BarDataSpeed(38.135284f));
        dataSpeed.add(new BarDataSpeed(43.115696f));
        dataSpeed.add(new BarDataSpeed(41.000298f));
        dataSpeed.add(new BarDataSpeed(36.030975f));
        dataSpeed.add(new BarDataSpeed(31.57039f));
        dataSpeed.add(new BarDataSpeed(39.772667f));
        dataSpeed.add(new BarDataSpeed(38.135513f));
        dataSpeed.add(new BarDataSpeed(41.55238f));
        dataSpeed.add(new BarDataSpeed(39.371937f));
        dataSpeed.add(new BarDataSpeed(42.492653f));
        dataSpeed.add(new BarDataSpeed(36.990604f));
        dataSpeed.add(new BarDataSpeed(46.976883f));
        dataSpeed.add(new BarDataSpeed(49.200848f));
        dataSpeed.add(new BarDataSpeed(40.042244f));
        dataSpeed.add(new BarDataSpeed(47.42571f));
        dataSpeed.add(new BarDataSpeed(49.5498f));
        dataSpeed.add(new BarDataSpeed(43.333893f));
        dataSpeed.add(new BarDataSpeed(37.345264f));
        dataSpeed.add(new BarDataSpeed(56.118107f));
        dataSpeed.add(new BarDataSpeed(42.82479f));
        dataSpeed.add(new BarDataSpeed(47.21144f));
        dataSpeed.add(new BarDataSpeed(32.44545f));
        dataSpeed.add(new BarDataSpeed(32.66727f));
        dataSpeed.add(new BarDataSpeed(19.658937f));
        dataSpeed.add(new BarDataSpeed(9.86926f));
        dataSpeed.add(new BarDataSpeed(12.2332325f));
        // At index 172, this is the smallest speed in the list, 1.5817717f. Every entry is greater
        // than zero, so a minimum over the list is never zero or negative.
        dataSpeed.add(new BarDataSpeed(1.5817717f));
        dataSpeed.add(new BarDataSpeed(33.912075f));
        dataSpeed.add(new BarDataSpeed(35.2309f));
        dataSpeed.add(new BarDataSpeed(37.166412f));
        dataSpeed.add(new BarDataSpeed(32.356846f));
        dataSpeed.add(new BarDataSpeed(37.787304f));
        dataSpeed.add(new BarDataSpeed(38.033337f));
        dataSpeed.add(new BarDataSpeed(36.875687f));
        dataSpeed.add(new BarDataSpeed(9.831234f));
        dataSpeed.add(new BarDataSpeed(15.369521f));
        dataSpeed.add(new BarDataSpeed(22.235897f));
        dataSpeed.add(new BarDataSpeed(33.57395f));
        dataSpeed.add(new BarDataSpeed(42.879333f));
        dataSpeed.add(new BarDataSpeed(37.872746f));
        dataSpeed.add(new BarDataSpeed(39.17614f));
        dataSpeed.add(new BarDataSpeed(42.198704f));
        dataSpeed.add(new BarDataSpeed(38.29931f));
        dataSpeed.add(new BarDataSpeed(40.164967f));
        dataSpeed.add(new BarDataSpeed(44.850365f));
        dataSpeed.add(new BarDataSpeed(33.223507f));
        dataSpeed.add(new BarDataSpeed(23.944267f));
        dataSpeed.add(new BarDataSpeed(14.568516f));
        // From here to the end, most values stay near or below about ten, so the last bars of the
        // series are much shorter than the ones before them.
        dataSpeed.add(new BarDataSpeed(4.4495764f));
        dataSpeed.add(new BarDataSpeed(5.1636906f));
        dataSpeed.add(new BarDataSpeed(6.110536f));
        dataSpeed.add(new BarDataSpeed(10.131473f));
        dataSpeed.add(new BarDataSpeed(5.1932964f));
        dataSpeed.add(new BarDataSpeed(3.8811443f));
        dataSpeed.add(new BarDataSpeed(8.712822f));
        // This is index 201, the last entry, so the returned list's size() is 202.
        dataSpeed.add(new BarDataSpeed(3.6338735f));

        // Every element in the list has time 0 and a null pathPoint, because only the speed
        // constructor was used. Callers that need those fields must set them on each element
        // themselves.
        return dataSpeed;
    }
}
