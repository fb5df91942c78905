// The level data as read from its resource, handed to the engine.
final class Level {
   byte[] data;
}
