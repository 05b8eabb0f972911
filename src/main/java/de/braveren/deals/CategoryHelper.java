/*
 * Keeps one process-wide instance holding the fixed table of categories and a list of category IDs
 * taken from DealHelper's deals for the chosen store. The constructor builds the table and then
 * the ID list, so creating this helper also creates DealHelper's instance. getCategoryIDs rebuilds
 * the list only while it is null, so updateCategoryIDs must be called again after the store deals
 * change.
 */
package de.braveren.deals;

import android.content.Context;

import java.util.ArrayList;

public class CategoryHelper
{
	ArrayList<Category> categories;
	ArrayList<Category> categoriesAll;
	ArrayList<Integer> intCatIDs;
	Context context;

	private static CategoryHelper instance;

	/**
	 * Created lazily without locking; the context of the first call is kept and later contexts are
	 * ignored.
	 */
	public static CategoryHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CategoryHelper(context);
		}
		return instance;
	}

	private CategoryHelper(Context context)
	{
		this.context = context;
		categories = new ArrayList<Category>();
		categoriesAll = new ArrayList<Category>();

		categoriesAll.add(new Category(1, 1, "Obst und Gemüse", "cat_obst_gemuese.png"));
		categoriesAll.add(new Category(2, 2, "Milchprodukte", "cat_molkereiprodukte.png"));
		categoriesAll.add(new Category(3, 3, "Käse SB", "cat_sb_kaese.png"));
		categoriesAll.add(new Category(4, 4, "Wurst SB", "cat_sb_wurst.png"));
		categoriesAll.add(new Category(5, 5, "Käse in Bedienung", "cat_bedienung_kaese.png"));
		categoriesAll.add(new Category(6, 6, "Wurst in Bedienung", "cat_bedienung_wurst.png"));
		categoriesAll.add(new Category(7, 7, "Fleisch in Bedienung", "cat_bedienung_fleisch.png"));
		categoriesAll.add(new Category(8, 8, "Backwaren", "cat_backwaren.png"));
		categoriesAll.add(new Category(9, 9, "Süßwaren", "cat_suesswaren.png"));
		// ID 10 has sort order 17, the highest, so it sorts last, while IDs 15 to 17 take orders
		// 14 to 16; no entry has ID 14.
		categoriesAll.add(new Category(10, 17, "Weitere Produkte", "cat_sonstiges.png"));
		categoriesAll.add(new Category(11, 11, "Konserven", "cat_konserven.png"));
		categoriesAll.add(new Category(12, 12, "Tiefkühl", "cat_tiefkuehl.png"));
		categoriesAll.add(new Category(13, 13, "Drogerie & Kosmetik", "cat_drogerie_kosmetik.png"));
		categoriesAll.add(new Category(15, 14, "Getränke", "cat_getraenke.png"));
		categoriesAll.add(new Category(16, 15, "Fisch in Bedienung", "cat_bedienung_fisch.png"));
		categoriesAll.add(new Category(17, 16, "Non Food", "cat_non_food.png"));

		updateCategoryIDs();
	}

	public ArrayList<Category> getCategories()
	{
		return categories;
	}
	
	public ArrayList<Category> getCategoriesAll()
	{
		return categoriesAll;
	}

	public void updateCategoryIDs()
	{
		if (intCatIDs == null)
		{
			intCatIDs = new ArrayList<Integer>();
		} 
		else
		{
			intCatIDs.clear();
		}
		DealHelper dealHelper = DealHelper.getInstance(context);
		for (Deal deal : dealHelper.getDealsForStore())
		{
			// Only a repeat of the preceding ID is skipped, so each ID appears once only if the
			// store deals are grouped by category; categories 1, 1, 2, 1 give 1, 2, 1.
			if (intCatIDs.size() == 0)
			{
				intCatIDs.add(deal.getProductCategoryID());
			} 
			else
			{
				if (intCatIDs.get(intCatIDs.size() - 1) != deal.getProductCategoryID())
				{
					intCatIDs.add(deal.getProductCategoryID());
				}
			}
		}
	}

	public ArrayList<Integer> getCategoryIDs()
	{
		if (intCatIDs == null)
		{
			updateCategoryIDs();
		}
		return intCatIDs;
	}

	public String getCategoryNameById(int id)
	{
		String name = "";
		for (Category cat : categoriesAll)
		{
			if (cat.getId() == id)
			{
				name = cat.getName();
				break;
			}
		}
		return name;
	}

	public Category getCategoryById(int id)
	{
		Category category = null;
		for (Category cat : categoriesAll)
		{
			if (cat.getId() == id)
			{
				category = cat;
				break;
			}
		}
		return category;
	}
	
	/**
	 * Liefert die Kategorie, die in der Liste der Kategorie-IDs auf die angegebene folgt
	 */
	public Category getNextCategory(int id)
	{
		Category category = null;
		// Reads intCatIDs directly, which the constructor has filled; an ID that is absent, or
		// last in the list, gives null.
		for (int i = 0; i < intCatIDs.size(); i++)
		{
			if (intCatIDs.get(i) == id && i + 1 < intCatIDs.size())
			{
				category = getCategoryById(intCatIDs.get(i + 1));
				break;
			}
		}
		return category;
	}
}
