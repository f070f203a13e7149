package com.f1j.ss.report;

/**
 * What the choose-bands dialog works on: the template whose bands it shows and hides.
 */
public class ChooseBandsDlgModel
{
	private final TemplateModel m_template;

	/**
	 * The dialog works on this one template for its whole life.
	 */
	public ChooseBandsDlgModel(TemplateModel template)
	{
		m_template = template;
	}
}
