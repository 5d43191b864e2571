// Stand-in for Fabric Loader: the game folder is run/ under the working directory, or the one the
// system property standin.gameDir names; the config folder is its config/.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
  private static final FabricLoader INSTANCE = new FabricLoader();

  private FabricLoader() {}

  public static FabricLoader getInstance() { return INSTANCE; }

  public Path getGameDir() { return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath(); }

  public Path getConfigDir() { return getGameDir().resolve("config"); }
}
