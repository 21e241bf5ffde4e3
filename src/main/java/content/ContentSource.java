package content;

/**
 * Where a cursor reads its content from.
 */
public interface ContentSource {
}
