package elteto.goalmanagement.mape.k;

import java.util.HashMap;

public class ModelRepository extends HashMap<String, String>
{
	private static final long serialVersionUID = 4169630741345048555L;

	/**
	 * Reverse lookup by value: returns a key whose value equals xml, else null. If values
	 * repeat, which key is returned is unspecified.
	 */
	public String getModelName(String xml)
	{
		for (Entry<String, String> entry : this.entrySet())
		{
			if (entry.getValue().equals(xml))
				return entry.getKey();
		}
		return null;
	}
}
