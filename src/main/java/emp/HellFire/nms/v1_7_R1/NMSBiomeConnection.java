package emp.HellFire.nms.v1_7_R1;

import java.util.Arrays;
import java.util.List;

import net.minecraft.server.v1_7_R1.BiomeBase;

public class NMSBiomeConnection {

	/**
	 * All biomes by id, with the server's empty slots as null.
	 */
	public static List<BiomeBase> getBiomes() {
		// The list is fixed-size: add and remove throw UnsupportedOperationException.
		return Arrays.asList(BiomeBase.getBiomes());
	}
}
