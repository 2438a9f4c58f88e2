package ads.util;

/** The second name under which the files import the SDK's log: all of it is in {@link L}. */
public final class Logger extends L {
}
