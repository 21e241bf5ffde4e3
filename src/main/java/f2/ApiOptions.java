package f2;

/**
 * Stands in for play-services' Api.ApiOptions.
 */
public interface ApiOptions {
}
