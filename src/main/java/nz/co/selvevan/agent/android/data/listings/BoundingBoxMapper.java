/*
 * Turns a location into a pair of corners around it, north-west first and then south-east, and can
 * be used as an RxJava mapping function.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.location.Location;
import android.util.Pair;

import io.reactivex.functions.Function;

public class BoundingBoxMapper implements Function<Location, Pair<Location, Location>> {

    private enum Direction {
        NORTH_WEST, SOUTH_EAST
    }

    @Override
    public Pair<Location, Location> apply(Location location) throws Exception {
        return toBounds(location);
    }

    public Pair<Location, Location> toBounds(Location location) throws Exception {
        Location topLeft = offsetCorner(location, Direction.NORTH_WEST);
        Location bottomRight = offsetCorner(location, Direction.SOUTH_EAST);

        return new Pair<>(topLeft, bottomRight);
    }

    private static Location offsetCorner(Location location, Direction direction) {
        Location corner = new Location(BoundingBoxMapper.class.toString());

        // NORTH_WEST gives (-1)*(-1) = +1, which raises latitude by the constant; SOUTH_EAST gives
        // -1, which lowers it.
        corner.setLatitude(location.getLatitude() + (direction == Direction.NORTH_WEST ? -1 : 1) * (-1) * 0.0044916729000534904);
        // The constant is divided by the cosine of the latitude in radians, so at 60 degrees the
        // cosine is 0.5 and the longitude offset doubles; NORTH_WEST subtracts it and SOUTH_EAST
        // adds it.
        corner.setLongitude(location.getLongitude() + (direction == Direction.NORTH_WEST ? -1 : 1) * (0.0044916729000534904 / Math.cos((location.getLatitude() * Math.PI) / 180)));

        return corner;
    }
}
