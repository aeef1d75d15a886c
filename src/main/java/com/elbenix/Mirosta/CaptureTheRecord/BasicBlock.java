/*
 * Holds one block's material and data byte for a restore, plus array coordinates that SetBlocks
 * fills in later. At construction it flags whether the material is one SetBlocks defers to its
 * second pass.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

import org.bukkit.Material;

public class BasicBlock {
	public Material material;
	public byte data;
	public boolean isDependent;
	public int x,y,z;
	public BasicBlock(Material m,byte d,int X,int Y,int Z){
	 data=d;
	 material=m;
	 isDependent=GetIsDependent(m);
	 x=X;y=Y;z=Z;
	}
	public void SetCoords(int X,int Y,int Z){
		x=X;y=Y;z=Z;
	}
	/**
	 * True only for the listed materials, mostly ones that stand on or attach to another block. A
	 * null material matches none and gives false.
	 */
	boolean GetIsDependent(Material m){
		if( m==Material.SAPLING||
			m==Material.POWERED_RAIL||
			m==Material.DETECTOR_RAIL||
			m==Material.LONG_GRASS||
			m==Material.DEAD_BUSH||
			m==Material.YELLOW_FLOWER||
			m==Material.RED_ROSE||
			m==Material.BROWN_MUSHROOM||
			m==Material.RED_MUSHROOM||
			m==Material.TORCH||
			m==Material.REDSTONE_WIRE||
			m==Material.CROPS||
			m==Material.SIGN||
			m==Material.WOODEN_DOOR||
			m==Material.LADDER||
			m==Material.RAILS||
			m==Material.LEVER||
			m==Material.STONE_PLATE||
			m==Material.IRON_DOOR_BLOCK||
			m==Material.WOOD_PLATE||
			m==Material.REDSTONE_TORCH_OFF||
			m==Material.REDSTONE_TORCH_ON||
			m==Material.STONE_BUTTON||
			m==Material.SNOW||
			m==Material.CACTUS||
			m==Material.SUGAR_CANE_BLOCK||
			m==Material.PORTAL||
			m==Material.DIODE_BLOCK_OFF||
			m==Material.DIODE_BLOCK_ON||
			m==Material.TRAP_DOOR){
			return true;}
		return false;
		
	}
}
