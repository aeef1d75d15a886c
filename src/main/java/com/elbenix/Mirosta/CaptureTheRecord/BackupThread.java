/*
 * Saves and restores square regions of a world as gzip files, one job per instance run as a
 * Runnable. The constructor's flag picks the job, and args carries its inputs by position: a File
 * and a World for a restore, or a name, a World, a chunk distance and a Location for a save.
 * SaveBackup writes a header and then every block's type id and data byte. RestoreBackup reads
 * them back in the same x, y, z order and hands them to SetBlocks. IntToByte and ByteToInt carry
 * the 4-byte chunk offsets in that header.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class BackupThread implements Runnable {
	/**
	 * Positional inputs cast in run; their types and order depend on BackupRestore, as noted
	 * beside each call.
	 */
	Object[] args;
	Boolean BackupRestore;// true=restore
	CaptureTheRecord plugin;
	/**
	 * Receives the result message; a restore skips the reply when this is null.
	 */
	CommandSender sender;

	public BackupThread(Object[] Args, Boolean backupRestore,
			CaptureTheRecord p, CommandSender s) {
		BackupRestore = backupRestore;
		args = Args;
		plugin = p;
		sender = s;
	}

	public void run() {
		if (BackupRestore) {
			plugin.getServer().broadcastMessage(
					ChatColor.GREEN + "Server lag imminent, "
							+ "restoring a world backup");
			if (!RestoreBackup((File) args[0], (World) args[1])) {//File f,World w
				plugin.getServer().broadcastMessage(ChatColor.RED + "Restore Failed");
				return;
			}
			// Only a successful restore records the world's full time as the last restore.
			plugin.setLastRestore(((World) args[1]).getFullTime());
			if (sender != null) {
				sender.sendMessage(ChatColor.GRAY + "Restored!");
			}
			plugin.getServer().broadcastMessage(ChatColor.GREEN+"Restore Complete");
		} else {
			// String name,World w,int chunkDistance,Location pLoc
			boolean saved = SaveBackup((String)args[0], (World)args[1], (Integer) args[2], (Location)args[3]);
			sender.sendMessage(saved ? ChatColor.GRAY + "Saved!" : ChatColor.RED + "Save failed!");
		}
	}

	public boolean RestoreBackup(File f, World w) {
		// gzip backup
		try (FileInputStream fis = new FileInputStream(f);
				GZIPInputStream input = new GZIPInputStream(fis)) {
			// Header: one byte holding the name's byte count, then a version byte. Version 1 files
			// follow with the name and a 4-byte big-endian x and z chunk offset. Otherwise the
			// second byte is taken as the name's first byte, so only stringLength - 1 bytes are
			// skipped and both offsets stay 0.
			int stringLength = input.read();
			// The region's corner lies chunkDistance * 16 blocks before the saved chunk's corner
			// on x and z; e.g. chunkDistance 2 and xOffset 3 give x = -32 + 48 = 16.
			int xOffset = 0, zOffset = 0;
			int vs = input.read();// is this a versioned backup?
			if (vs == 1) {
				input.skip(stringLength);
				byte[] xBits = new byte[4];
				byte[] zBits = new byte[4];
				input.read(xBits, 0, 4);
				input.read(zBits, 0, 4);
				xOffset = ByteToInt(xBits);
				zOffset = ByteToInt(zBits);
				System.out.println("x: " + xOffset + ", y: " + zOffset);
			} else {
				input.skip(stringLength - 1);
			}

			// A single byte, so the region side is at most 255 * 32 blocks.
			int chunkDistance = input.read();

			// Example: chunkDistance 2 gives a 64 x 128 x 64 array, 524288 blocks read from
			// 1048576 bytes of type id and data pairs.
			BasicBlock[][][] data = new BasicBlock[chunkDistance * 32][128][chunkDistance * 32];
			for (int x = 0; x < chunkDistance * 32; x++) {
				for (int y = 0; y < 128; y++) {
					for (int z = 0; z < chunkDistance * 32; z++) {
						int blockType = input.read();
						int blockData = input.read();
						BasicBlock blk = new BasicBlock(Material
								.getMaterial(blockType), (byte) blockData, 0, 0,
								0);
						data[x][y][z] = blk;
					}
				}
			}
			input.close();
			fis.close();
			// Set blocks
			SetBlocks(
					w,
					data,
					new Location(w, -chunkDistance * 16 + xOffset
							* 16, 0.0D, -chunkDistance * 16
							+ zOffset * 16), chunkDistance * 32, 128,
					chunkDistance * 32);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean SaveBackup(String name,World w,int chunkDistance,Location pLoc) {
		File f;
		try {
			f = new File(plugin.worldBackups, name + ".bkp");
			// The canonical base gets a trailing separator before the prefix test, so a sibling
			// folder whose name merely starts with the backup folder's name fails it. A name
			// resolving outside throws, which ends in the false return below.
			String basePath = new File(plugin.worldBackups, "").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!f.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Backup name does not resolve inside the backup folder: " + name);
			}
			FileOutputStream fos = new FileOutputStream(f);
			GZIPOutputStream output = new GZIPOutputStream(fos);
			// The chunk holding pLoc is the region's centre; its chunk coordinates become the
			// offsets RestoreBackup uses to put the region back in the same place.
			Chunk c = w.getChunkAt(pLoc);
			int xOffset = c.getX();
			int zOffset = c.getZ();
			// write(int) keeps only the low 8 bits, so the name's UTF-8 byte count, the chunk
			// distance and each type id must lie in 0 to 255 to read back.
			byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
			output.write(nameBytes.length);
			// Version byte 1 marks the header layout that carries offsets.
			output.write(1);
			output.write(nameBytes);
			output.write(IntToByte(xOffset));
			output.write(IntToByte(zOffset));
			output.write(chunkDistance);
			System.out.println("x: " + xOffset + ", y: " + zOffset);
			for (int x = 0; x < chunkDistance * 32; x++) {
				for (int y = 0; y < 128; y++) {
					for (int z = 0; z < chunkDistance * 32; z++) {
						// Same corner formula as RestoreBackup, so entry (x, y, z) of the file
						// maps to the same world position on restore.
						Location loc = new Location(w, x - chunkDistance * 16
								+ xOffset * 16, y, z - chunkDistance * 16
								+ zOffset * 16);
						Block blk = loc.getBlock();
						output.write(blk.getTypeId());
						output.write(blk.getData());
					}
				}
			}
			output.close();
			fos.close();
			// Either branch leaves the name mapped to the new file, replacing any earlier entry.
			if (!plugin.getBackups().containsKey(name)) {
				plugin.getBackups().put(name, f);
			} else {
				plugin.getBackups().remove(name);
				plugin.getBackups().put(name, f);
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Encodes num as 4 big-endian two's-complement bytes. A negative num is first shifted into 0
	 * to 2^31 - 1 by adding 2^31, and its top bit is put back by adding 128 to the first byte.
	 * Example: -1 gives bytes 7F FF FF FF, then FF FF FF FF; 300 gives 00 00 01 2C.
	 */
	public static byte[] IntToByte(int num) {
		byte[] bits = new byte[4];
		long remaining = num;
		if (num < 0) {
			remaining += Math.pow(2, 31);
		}
		for (int i = 0; i < 4; i++) {
			// A byte stays zero when remaining is below this place value.
			if (remaining >= Math.pow(256, 3 - i)) {
				int quot = Quotient(remaining, (long) Math.pow(256, 3 - i));
				bits[i] = (byte) quot;
				remaining -= (long) quot * (long) Math.pow(256, 3 - i);
			}

			if (i == 0 && num < 0) {
				bits[0] += 128;
			}
		}
		return bits;
	}

	/**
	 * Reverses IntToByte. A set top bit subtracts 2^31 and is cleared in the caller's array; the 4
	 * bytes are then summed as unsigned big-endian digits. FF FF FF FF gives -2^31 + 2^31 - 1 =
	 * -1.
	 */
	public static int ByteToInt(byte[] bits) {
		long num = 0;
		if (bits[0] < 0) {
			num -= Math.pow(2, 31);
			bits[0] += 128;
		}
		for (int i = 0; i < 4; i++) {
			long val = bits[i];
			if (bits[i] < 0) {
				val += 256;
			}
			num += val * (long) Math.pow(256, 3 - i);
		}
		return (int) num;
	}

	/**
	 * Integer division by repeated subtraction. IntToByte always passes a below 256 * b, so this
	 * loops at most 255 times and the result fits a byte.
	 */
	static int Quotient(long a, long b) {
		long remainder = a;
		int div = 0;
		while (remainder - b >= 0) {
			remainder -= b;
			div++;
		}
		return div;
	}

	/**
	 * Places blocks in two passes: every material BasicBlock marks as dependent is set only after
	 * all other blocks of the region, so the blocks they rest on or attach to are in place first.
	 * Array index (x, y, z) maps to startLoc's block coordinates plus that offset.
	 */
	public void SetBlocks(World w, BasicBlock[][][] blocks, Location startLoc,
			int xLen, int yLen, int zLen) {
		ArrayList<BasicBlock> dependentBlocks = new ArrayList<BasicBlock>();
		// One Location is reused for every placement rather than allocating one per block.
		Location loc = startLoc.clone();
		for (int x = 0; x < xLen; x++) {
			for (int y = 0; y < yLen; y++) {
				for (int z = 0; z < zLen; z++) {
					BasicBlock b = blocks[x][y][z];
					if (b.isDependent) {
						// The array indices are stored on the block because the second pass no
						// longer walks the array.
						b.SetCoords(x, y, z);

						dependentBlocks.add(b);
					} else {
						loc.setX(x + startLoc.getBlockX());
						loc.setY(y + startLoc.getBlockY());
						loc.setZ(z + startLoc.getBlockZ());
						Block blk = w.getBlockAt(loc);
						blk.setType(b.material);
						blk.setData(b.data);
					}
				}
			}
		}

		for (int i = 0; i < dependentBlocks.size(); i++) {
			BasicBlock b = dependentBlocks.get(i);
			loc.setX(b.x + startLoc.getBlockX());
			loc.setY(b.y + startLoc.getBlockY());
			loc.setZ(b.z + startLoc.getBlockZ());

			Block blk = w.getBlockAt(loc);
			blk.setType(b.material);
			blk.setData(b.data);
		}
	}
}
