package f2;

/**
 * Stands in for play-services' Api.Client.
 */
public interface Client {
}
