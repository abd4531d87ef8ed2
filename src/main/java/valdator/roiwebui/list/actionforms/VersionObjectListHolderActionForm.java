package valdator.roiwebui.list.actionforms;

/** Request form of the version object list. */
public class VersionObjectListHolderActionForm extends BaseListHolderActionForm
{
}
