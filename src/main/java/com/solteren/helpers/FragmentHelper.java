package com.solteren.helpers;

import java.util.TreeMap;

/**
 * Classe de ajuda para mudar o número de fragmentos para o qual o tab estava a apontar.
 */
public class FragmentHelper {
	
	/**
	 * Fragment indices 1 and 4 have no title entry. Index 0 maps to -1.
	 */
	private TreeMap<Integer, Integer> indexToTitleMap = new TreeMap<Integer, Integer>();
	
	public FragmentHelper() {
		
		// Mapear os índices dos fragmentos para os índices dos títulos
		indexToTitleMap.put(2, 0);
		indexToTitleMap.put(3, 1);
		indexToTitleMap.put(5, 2);
		indexToTitleMap.put(6, 3);
		indexToTitleMap.put(7, 4);
		indexToTitleMap.put(8, 5);
		indexToTitleMap.put(9, 6);
		
		indexToTitleMap.put(0, -1);
	}
	
	/**
	 * Retorna o número do fragmento para o título.
	 * 
	 * @param i Número do fragmento.
	 * @return número do fragmento no tab.
	 */
	public int mapIndexToTitle(int i) {
		// Only keys 0, 2, 3 and 5 to 9 exist. Any other index gives null, and unboxing it throws
		// NullPointerException.
		return indexToTitleMap.get(i);
	}
	
}
